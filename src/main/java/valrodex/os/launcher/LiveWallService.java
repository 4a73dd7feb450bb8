/*
 * Provides a wallpaper engine that paints its whole surface one colour, taken from
 * Constant.getDockColor. It redraws whenever the surface changes size or format and whenever the
 * wallpaper becomes visible again.
 */
package valrodex.os.launcher;

import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * The launcher's live wallpaper: it fills the screen with the dock colour.
 */
public class LiveWallService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ColorEngine();
    }

    class ColorEngine extends Engine {

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                draw();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            draw();
        }

        void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            // lockCanvas can return null when the surface is not ready; then nothing is drawn and
            // there is nothing to unlock.
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                // Drawn fully opaque, since nothing lies behind a wallpaper.
                canvas.drawColor(Constant.getDockColor(LiveWallService.this) | 0xFF000000);
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
