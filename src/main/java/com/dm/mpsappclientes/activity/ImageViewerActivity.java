/*
 * Shows one image, named by the "image_url" extra, edge to edge with pinch zoom, one-finger pan
 * and double-tap zoom, and lets the user share it. onCreate checks the URL, lays the window out
 * under the system bars, pads the toolbar and layout from the window insets, and loads the image
 * with Picasso; after loading, or after falling back to the error drawable, centerImage fits the
 * picture and setupZoom installs the touch handling. Every zoom path works on the shared matrix,
 * scale and initialScale fields, keeps scale between initialScale and MAX_SCALE times
 * initialScale, and calls limitPan after each change. Sharing downloads the image again on a
 * background thread, re-encodes it as a JPEG in the cache directory and opens a chooser on the
 * main thread.
 */
package com.dm.mpsappclientes.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.misc.Constants;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageViewerActivity extends AppActivity {

    private ImageView ivFullImage;
    private ImageButton btnBack, btnShare;
    private String imageUrl;

    private ScaleGestureDetector scaleGestureDetector;
    /**
     * The one transform drawn by ivFullImage; gestures and animation steps post onto it, and scale
     * mirrors its x scale so each step can be applied as a ratio.
     */
    private Matrix matrix = new Matrix();
    /**
     * Absolute factor from intrinsic image pixels to view pixels; initialScale is the fit factor
     * found by centerImage and acts as the floor for zooming and panning.
     */
    private float scale = 1.0f;
    private float initialScale = 1.0f;
    /**
     * Last pointer position used for pan deltas; it is reset on down, second-finger down and
     * finger lift so a change of finger doesn't make the image jump.
     */
    private PointF lastPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Set only by centerImage, so setupZoom can skip refitting when the image was already
     * centered.
     */
    private boolean isImageCentered = false;
    
    private static final float MIN_SCALE = 1.0f;
    /**
     * Applied relative to initialScale, so the largest absolute scale is five times the fit scale.
     */
    private static final float MAX_SCALE = 5.0f;
    
    // Double-tap detection
    private static final int DOUBLE_TAP_TIMEOUT = 300;
    /**
     * Time of the previous ACTION_DOWN; it is set to zero after a double tap or a second finger so
     * the next tap can't pair with an earlier one.
     */
    private long lastTapTime = 0;
    /**
     * Runs the zoom animation steps on the main thread; clearing its queue is how a running
     * animation is cancelled.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable fullscreen mode with transparent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ (API 30+)
            getWindow().setDecorFitsSystemWindows(false);
        } else {
            // Android 10 and below (API 29-)
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Together with the next two lines this leaves the status bar drawn by the window but
        // transparent, so the image shows beneath it.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_image_viewer);

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            imageUrl = intent.getExtras().getString("image_url");
        }

        // Validar URL
        if (imageUrl == null || imageUrl.trim().isEmpty()) {
            Toast.makeText(this, getString(R.string.error_loading_image), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ivFullImage = findViewById(R.id.iv_full_image);
        btnBack = findViewById(R.id.btn_back);
        btnShare = findViewById(R.id.btn_share);
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);

        // Setup Toolbar
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        
        // Removing the toolbar's content insets leaves the padding set in setupWindowInsets as the
        // only spacing around its child.
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.setContentInsetsRelative(0, 0);
        
        setupWindowInsets(toolbar);

        // MATRIX makes the view draw through setImageMatrix instead of its own scaling; setupZoom
        // sets it again before installing gestures.
        ivFullImage.setScaleType(ImageView.ScaleType.MATRIX);
        
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // The longer screen side caps the decode size, e.g. a 1080x2400 screen gives 2400 unless
        // Constants.MAX_IMAGE_LOAD_DIMENSION_PX is smaller; resize with centerInside fits the
        // image inside that square keeping its aspect ratio.
        int maxDimension = Math.max(screenWidth, screenHeight);
        int targetSize = Math.min(maxDimension, Constants.MAX_IMAGE_LOAD_DIMENSION_PX);
        
        Picasso.get()
                .load(imageUrl)
                .resize(targetSize, targetSize)
                .centerInside()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(ivFullImage, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // Posting twice defers centering by two passes of the main queue so the
                        // view has a size and the new drawable; if either is still missing
                        // centerImage returns false and no zoom is installed.
                        ivFullImage.post(() -> {
                            ivFullImage.post(() -> {
                                if (centerImage()) {
                                    setupZoom();
                                }
                            });
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        // On error Picasso shows no_image, which is centered and made zoomable the
                        // same way as a loaded image.
                        ivFullImage.post(() -> {
                            ivFullImage.post(() -> {
                                if (centerImage()) {
                                    setupZoom();
                                }
                            });
                        });
                    }
                });

        btnBack.setOnClickListener(v -> finish());
        btnShare.setOnClickListener(v -> shareImage());
    }

    /**
     * Pads from the system bar insets: the toolbar's first child gets each inset plus 8 dp, and
     * the main layout gets the side insets and a bottom padding of at least 24 dp. Returning the
     * insets unconsumed leaves them visible to child views.
     */
    private void setupWindowInsets(androidx.appcompat.widget.Toolbar toolbar) {
        View mainLayout = findViewById(R.id.main_layout);
        if (mainLayout != null) {
            ViewCompat.setOnApplyWindowInsetsListener(mainLayout, (v, insets) -> {
                int systemWindowInsetTop = insets.getSystemWindowInsetTop();
                int systemWindowInsetBottom = insets.getSystemWindowInsetBottom();
                int systemWindowInsetLeft = insets.getSystemWindowInsetLeft();
                int systemWindowInsetRight = insets.getSystemWindowInsetRight();
                
                if (toolbar != null) {
                    View toolbarChild = toolbar.getChildAt(0);
                    if (toolbarChild != null) {
                        // 8 dp (22 px at density 2.75) is added to the top, start and end insets and is the whole
                        // bottom padding.
                        int paddingPx = (int) (8 * getResources().getDisplayMetrics().density);
                        
                        int topPadding = systemWindowInsetTop + paddingPx;
                        int startPadding = systemWindowInsetLeft + paddingPx;
                        int endPadding = systemWindowInsetRight + paddingPx;
                        
                        toolbarChild.setPadding(startPadding, topPadding, endPadding, paddingPx);
                    }
                    
                    // The toolbar itself stays unpadded so the insets are counted only once, on
                    // its child.
                    toolbar.setPadding(0, 0, 0, 0);
                }
                
                int extraPaddingDp = 24;
                int extraPaddingPx = (int) (extraPaddingDp * getResources().getDisplayMetrics().density);
                // Example at density 2.75: 24 dp is 66 px, so a 48 px gesture bar still gets 66
                // px, while a 132 px navigation bar keeps its own 132 px.
                int bottomPadding = Math.max(systemWindowInsetBottom, extraPaddingPx);
                
                v.setPadding(
                    systemWindowInsetLeft,
                    0,
                    systemWindowInsetRight,
                    bottomPadding
                );
                
                return insets;
            });
        }
    }

    /**
     * Fits the whole drawable inside the view and centers it, resetting matrix, scale and
     * initialScale. It returns false and leaves state untouched while the drawable or either size
     * isn't ready. Example: a 1000x500 image in a 1080x1920 view gives scaleX 1.08 and scaleY
     * 3.84, so initialScale is 1.08, the image is 1080x540 and is shifted by (0, 690).
     */
    private boolean centerImage() {
        Drawable drawable = ivFullImage.getDrawable();
        if (drawable == null) return false;

        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        int viewWidth = ivFullImage.getWidth();
        int viewHeight = ivFullImage.getHeight();

        if (imageWidth <= 0 || imageHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return false;
        }

        float scaleX = (float) viewWidth / imageWidth;
        float scaleY = (float) viewHeight / imageHeight;
        
        // Usar fitCenter behavior - escalar para que la imagen completa esté visible
        // Esto hará que la imagen ocupe todo el ancho o alto disponible, manteniendo el aspecto
        initialScale = Math.min(scaleX, scaleY);

        if (initialScale <= 0) {
            initialScale = MIN_SCALE;
        }

        scale = initialScale;
        
        // Calcular posición centrada
        float scaledWidth = imageWidth * scale;
        float scaledHeight = imageHeight * scale;
        float translateX = (viewWidth - scaledWidth) / 2f;
        float translateY = (viewHeight - scaledHeight) / 2f;

        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
        ivFullImage.setImageMatrix(matrix);

        isImageCentered = true;
        return true;
    }

    /**
     * Clamps the translation: a side longer than the view may move only until its edge meets the
     * view edge, and a shorter side is pinned at its centered offset. MSCALE_X is used for both
     * axes, which holds because every scale call here uses equal factors. Example: width 2160 in a
     * 1080 view allows x from -1080 to 0, so 50 becomes 0.
     */
    private void limitPan() {
        Drawable drawable = ivFullImage.getDrawable();
        if (drawable == null) return;

        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        int viewWidth = ivFullImage.getWidth();
        int viewHeight = ivFullImage.getHeight();

        if (imageWidth <= 0 || imageHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        float[] values = new float[9];
        matrix.getValues(values);
        float currentScale = values[Matrix.MSCALE_X];
        float translateX = values[Matrix.MTRANS_X];
        float translateY = values[Matrix.MTRANS_Y];

        float scaledWidth = imageWidth * currentScale;
        float scaledHeight = imageHeight * currentScale;

        float maxTranslateX = 0;
        float minTranslateX = viewWidth - scaledWidth;
        float maxTranslateY = 0;
        float minTranslateY = viewHeight - scaledHeight;

        // Si la imagen es más pequeña que la vista, centrarla
        if (scaledWidth < viewWidth) {
            minTranslateX = (viewWidth - scaledWidth) / 2f;
            maxTranslateX = minTranslateX;
        }
        if (scaledHeight < viewHeight) {
            minTranslateY = (viewHeight - scaledHeight) / 2f;
            maxTranslateY = minTranslateY;
        }

        float newTranslateX = Math.max(minTranslateX, Math.min(maxTranslateX, translateX));
        float newTranslateY = Math.max(minTranslateY, Math.min(maxTranslateY, translateY));

        // The matrix is rewritten only when clamping changed something.
        if (newTranslateX != translateX || newTranslateY != translateY) {
            values[Matrix.MTRANS_X] = newTranslateX;
            values[Matrix.MTRANS_Y] = newTranslateY;
            matrix.setValues(values);
            ivFullImage.setImageMatrix(matrix);
        }
    }

    /**
     * Toggles zoom at the tapped point: above the fit scale it returns to fit, otherwise it zooms
     * to 2.5 times fit, which stays under the fivefold cap; e.g. initialScale 1.08 targets 2.7.
     */
    private void handleDoubleTap(float x, float y) {
        float minScale = initialScale > 0 ? initialScale : MIN_SCALE;
        float targetScale;
        
        if (scale > minScale) {
            // Zoom out al tamaño inicial
            targetScale = minScale;
        } else {
            // Zoom in - 2.5x, sin superar la escala máxima
            targetScale = Math.min(minScale * 2.5f, MAX_SCALE * initialScale);
        }
        
        animateZoom(targetScale, x, y);
    }
    
    /**
     * Eases scale from its current value to targetScale over 200 ms around the focus point. Each
     * run computes the absolute scale for the elapsed fraction and posts itself again, so it runs
     * as often as the main queue allows until time is up. A new double tap, a pinch start or
     * onDestroy clears the handler queue and so stops it.
     */
    private void animateZoom(final float targetScale, final float focusX, final float focusY) {
        final float startScale = scale;
        final float scaleDiff = targetScale - startScale;
        final long startTime = System.currentTimeMillis();
        final long duration = 200; // ms
        
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed < duration) {
                    // Smoothstep starts and ends slowly: t of 0.25 gives 0.156 and t of 0.5 gives
                    // 0.5.
                    float t = (float) elapsed / duration;
                    // Easing function (smooth step)
                    float easedT = t * t * (3f - 2f * t);
                    
                    float newScale = startScale + scaleDiff * easedT;
                    // Scaling by the ratio to the current scale keeps matrix and scale in step,
                    // since postScale multiplies onto the existing transform.
                    float ratio = newScale / scale;
                    matrix.postScale(ratio, ratio, focusX, focusY);
                    scale = newScale;
                    
                    limitPan();
                    ivFullImage.setImageMatrix(matrix);
                    
                    handler.post(this);
                } else {
                    // Asegurar que llegamos exactamente al objetivo
                    float newRatio = targetScale / scale;
                    matrix.postScale(newRatio, newRatio, focusX, focusY);
                    scale = targetScale;
                    
                    limitPan();
                    ivFullImage.setImageMatrix(matrix);
                }
            }
        });
    }

    /**
     * Needs a centered image first, because the zoom bounds and the pan rule read initialScale; if
     * centering fails no touch listener is installed.
     */
    private void setupZoom() {
        ivFullImage.setScaleType(ImageView.ScaleType.MATRIX);
        
        if (!isImageCentered) {
            if (!centerImage()) {
                return;
            }
        }
        
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // Example: scale 1.08, initialScale 1.08 and a pinch factor of 0.9 give 0.972,
                // which is raised back to 1.08, so the ratio is 1 and nothing moves.
                float newScale = scale * scaleFactor;

                float minScale = initialScale > 0 ? initialScale : MIN_SCALE;
                if (newScale < minScale) {
                    newScale = minScale;
                } else if (newScale > MAX_SCALE * initialScale) {
                    newScale = MAX_SCALE * initialScale;
                }

                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();

                matrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
                scale = newScale;

                limitPan();
                ivFullImage.setImageMatrix(matrix);

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Cancel any running zoom animation when scaling starts
                handler.removeCallbacksAndMessages(null);
                return true;
            }
        });

        // Every event goes to the scale detector first, then drives taps and panning here;
        // returning true consumes all events so the view keeps receiving the rest of each gesture.
        ivFullImage.setOnTouchListener((v, event) -> {
            scaleGestureDetector.onTouchEvent(event);

            int action = event.getAction() & MotionEvent.ACTION_MASK;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastPoint.set(event.getX(), event.getY());
                    
                    // Detectar double-tap
                    long currentTime = System.currentTimeMillis();
                    // Two downs less than 300 ms apart count as a double tap, whatever happened
                    // between them; zeroing lastTapTime makes a third quick tap start a new pair.
                    if (currentTime - lastTapTime < DOUBLE_TAP_TIMEOUT) {
                        // Double-tap detectado
                        handler.removeCallbacksAndMessages(null);
                        handleDoubleTap(event.getX(), event.getY());
                        lastTapTime = 0;
                    } else {
                        lastTapTime = currentTime;
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    lastTapTime = 0; // Reset para evitar double-tap con pinch
                    if (event.getPointerCount() >= 2) {
                        // Starting from the midpoint of the first two fingers keeps lastPoint
                        // current for the move that follows the pinch.
                        float x = (event.getX(0) + event.getX(1)) / 2;
                        float y = (event.getY(0) + event.getY(1)) / 2;
                        midPoint.set(x, y);
                        lastPoint.set(midPoint);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    float minScaleForPan = initialScale > 0 ? initialScale : MIN_SCALE;
                    // Panning needs one finger, a scale above fit and no pinch in progress; at fit
                    // scale limitPan would pin the image anyway.
                    if (event.getPointerCount() == 1 && scale > minScaleForPan && !scaleGestureDetector.isInProgress()) {
                        float dx = event.getX() - lastPoint.x;
                        float dy = event.getY() - lastPoint.y;

                        matrix.postTranslate(dx, dy);
                        limitPan();
                        ivFullImage.setImageMatrix(matrix);

                        lastPoint.set(event.getX(), event.getY());
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    limitPan();
                    if (event.getPointerCount() == 2) {
                        // During ACTION_POINTER_UP the lifting pointer is still counted, so with a
                        // count of two the staying finger is the other index; moving lastPoint to
                        // it avoids a jump on the next move.
                        int activePointer = event.getActionIndex() == 0 ? 1 : 0;
                        lastPoint.set(event.getX(activePointer), event.getY(activePointer));
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (event.getPointerCount() == 1) {
                        limitPan();
                    }
                    break;
            }

            return true;
        });
    }

    /**
     * The network work runs on a new thread because the main thread may not do network I/O; the
     * outcome reaches the user through main-thread toasts or the chooser.
     */
    private void shareImage() {
        if (imageUrl == null || imageUrl.trim().isEmpty()) {
            Toast.makeText(this, getString(R.string.error_sharing_image), Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(this, getString(R.string.downloading_image), Toast.LENGTH_SHORT).show();

        new Thread(() -> {
            File imageFile = downloadImage(imageUrl);
            if (imageFile != null && imageFile.exists()) {
                shareImageFile(imageFile);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(this, getString(R.string.error_sharing_image), Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * Downloads the image, decodes it at most roughly 2048 px per side and writes it as JPEG at
     * quality 85 to a timestamped file in the cache directory. It returns null when any step
     * throws or the data doesn't decode to a bitmap.
     */
    private File downloadImage(String imageUrl) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.connect();

            inputStream = connection.getInputStream();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            
            // The body is kept in memory because it is decoded twice, once for bounds and once for
            // pixels, and a network stream can't be rewound.
            byte[] buffer = new byte[8192];
            int bytesRead;
            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            byte[] imageData = baos.toByteArray();
            
            BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

            int inSampleSize = 1;
            int maxDimension = 2048;
            if (options.outHeight > maxDimension || options.outWidth > maxDimension) {
                // Example: 6000x4500 gives ratios round(2.197)=2 and round(2.93)=3, so
                // inSampleSize is 2 and the decode is 3000x2250.
                int heightRatio = Math.round((float) options.outHeight / (float) maxDimension);
                int widthRatio = Math.round((float) options.outWidth / (float) maxDimension);
                inSampleSize = Math.min(heightRatio, widthRatio);
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;

            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
            if (bitmap != null) {
                File cacheDir = getCacheDir();
                String fileName = "shared_image_" + System.currentTimeMillis() + ".jpg";
                File imageFile = new File(cacheDir, fileName);

                try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                    outputStream.flush();
                }

                // The bitmap is only needed for the JPEG write, so its pixel memory is released
                // before returning.
                bitmap.recycle();
                return imageFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, closing the stream and disconnecting whether the download
            // succeeded or failed.
            try {
                if (inputStream != null) inputStream.close();
                if (connection != null) connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds and starts the share chooser on the main thread. The content URI comes from
     * FileProvider with authority package name plus ".provider"; if getUriForFile throws, a plain
     * file URI is used instead. The read-grant flag lets the receiving app open the content URI.
     */
    private void shareImageFile(File imageFile) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Uri imageUri;
                try {
                    imageUri = FileProvider.getUriForFile(
                            this,
                            getPackageName() + ".provider",
                            imageFile);
                } catch (Exception e) {
                    imageUri = Uri.fromFile(imageFile);
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_image));

                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_image)));

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.error_sharing_image), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clearing the handler stops any queued animation step from touching the views after the
        // activity is destroyed.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
