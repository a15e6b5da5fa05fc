/*
 * Decodes an image sent as a base64 string and shows it centred at the top of the control.
 * Decoding runs on a background thread, and the result is posted to the main looper because views
 * may only be changed there; failures on either side appear as a short toast. The ImageView is
 * inflated at construction but is added to the layout only once the bitmap is ready. The raw
 * string is what getValue reports.
 */
package ru.az.terminal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import az.terminal.R;

import ru.az.terminal.container.BaseControl;
import ru.az.terminal.transport.ControlData;

public class ImageControl extends BaseControl {
    private final ImageView imageView;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String base64String;

    public ImageControl(final Context context, ControlData data) {
        super(context,data);
        LayoutInflater inflater = LayoutInflater.from(context);
        imageView = (ImageView)(inflater.inflate(R.layout.imageview,null));
        base64String = data.getData();

        // A null or empty string leaves the control empty: no thread starts and the image view is
        // never added.
        if(base64String==null || base64String.length()==0) return;
        // Запуск фонового потока
        loadImageAsync(context);
    }

    private void loadImageAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Конвертация может быть достаточно затратной операцией
                    final Bitmap bitmap = base64ToBitmap(base64String);

                    // Установка изображения на главном потоке
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showBitmap(context,bitmap);
                        }
                    });

                } catch (final Exception ex) {
                    // Обработка ошибки на главном потоке
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    private void showBitmap(Context context, Bitmap bitmap) {
        try {
            imageView.setImageBitmap(bitmap);

            RelativeLayout layout = new RelativeLayout(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP);
            layout.addView(imageView, layoutParams);

            addView(layout);
        } catch (Exception ex) {
            Toast.makeText(context, "Error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private Bitmap base64ToBitmap(String base64) {
        byte[] decodedString;
        // A comma means a data URI prefix such as data:image/png;base64, comes before the payload;
        // only the text after the first comma is decoded, and anything after a second comma is
        // dropped.
        if (base64.contains(",")) {
            decodedString = Base64.decode(base64.split(",")[1], Base64.DEFAULT);
        } else {
            decodedString = Base64.decode(base64, Base64.DEFAULT);
        }
        // BitmapFactory returns null for bytes that are not a decodable image, which leaves the
        // view blank; invalid base64 throws IllegalArgumentException, which the worker catches.
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    @Override
    public View getControl() {
        return imageView;
    }

    @Override
    public String getValue() {
        return base64String;
    }
    /**
     * Replaces only the stored string; the image already shown is not reloaded.
     */
    public void setValue(String value) {
        base64String=value;
    }
    @Override
    public boolean setFocus() {
        return false;
    }
}
