/*
 * Panel that photographs with the device camera and submits the picture. An F11 action starts the
 * camera, which writes a full-size photo into a temporary app file exposed through a FileProvider.
 * When the camera returns OK, the file is shrunk, encoded as WebP and Base64, placed into the
 * IMAGE control, the ID control is cleared, and the SAVEIMAGE controller runs. currentPhotoPath
 * carries the file path from launch to result, and the file is deleted after every result.
 */
package ru.az.terminal.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;
import java.util.UUID;

import ru.az.controls.NumberBox;
import ru.az.terminal.BasePanel;
import ru.az.terminal.ImageControl;
import ru.az.terminal.transport.ActionData;
import ru.az.terminal.transport.Form;
import ru.az.terminal.transport.MethodObject;

public class ImageForm extends BasePanel {

    /**
     * Set by createImageFile and read by onCameraResult; holds the path of the last launched
     * capture.
     */
    private String currentPhotoPath;

    public ImageForm() {
    }
    public ImageForm(Context context, Form form, MethodObject methodObject) {
        super(context, form, methodObject);

        registerAction(new ActionData(null, "startcamera", "F11", "Добавить"));
    }


    @Override
    protected void onAction (String action) {

        super.onAction(action);
        if (action.equals("startcamera")) {
            PackageManager pmg = contextActivity.getPackageManager();
            // Devices without any camera get a message and no launch.
            if (!pmg.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                Toast.makeText(contextActivity, "Камера не обнаружена.", Toast.LENGTH_LONG).show();
                return;
            }

            takePhoto();
        }

    }

    /**
     * Registered as a field initializer so it exists before the panel starts, which the activity
     * result API requires.
     */
    private final ActivityResultLauncher<Intent> cameraLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            onCameraResult(result.getResultCode());
                        }
                    });



    protected void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = createImageFile();
        if (photoFile != null) {
            try {
                // The authority must match a FileProvider declared by the app; otherwise
                // getUriForFile throws and the error is shown as a toast.
                String authority = contextActivity.getPackageName() + ".fileprovider";
                Uri photoUri = FileProvider.getUriForFile(contextActivity, authority, photoFile);
                if (photoUri == null) {
                    Toast.makeText(contextActivity, "photoUri is null", Toast.LENGTH_SHORT).show();
                    return;
                }

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // With EXTRA_OUTPUT the camera app writes the image into the file and the result
                // carries no picture; the flags let it write through the content URI.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cameraLauncher.launch(takePictureIntent);
            } catch (Exception e) {
                Toast.makeText(contextActivity, "ERR: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void onCameraResult(int resultCode) {
        try {
            if (resultCode == Activity.RESULT_OK) {
                try {

                    ImageControl control = (ImageControl)getControl("IMAGE");

                    if (control == null) {
                        Toast.makeText(contextActivity, "Control is null", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Decoded to fit roughly 600 by 800 pixels before encoding, which bounds the
                    // size of the Base64 string.
                    byte[] data = compressBitmap(currentPhotoPath, 600, 800);
                    control.setValue(Base64.getEncoder().encodeToString(data));

                    BaseControl idCntl = getControl("ID");
                    if (idCntl == null) {
                        throw  new Exception("Параметр ImageId с кодом ID отсутсвует в форме.");
                    }

                    ((NumberBox)idCntl.getControl()).setValue(null);

                    execController("SAVEIMAGE");

                } catch (Exception e) {
                    Toast.makeText(contextActivity, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

        }  finally {
            // The temporary file is removed whether the capture succeeded, failed or was
            // cancelled.
            try {
                if (currentPhotoPath != null) {
                    File  deletePhoto = new File(currentPhotoPath);
                    deletePhoto.delete();
                }
            } catch (Exception ignore) {
            }
        }
    }

    public byte[] compressBitmap(String path, int reqWidth, int reqHeight) {

        // Читаем размеры
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Вычисляем inSampleSize
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);

        // RGB_565 uses two bytes per pixel instead of four and drops alpha, halving decode memory.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // Loading image
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(path, options);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(webpFormat(), 80, stream);

        // Не забываем очищать ресурс
        bmp.recycle();

        return stream.toByteArray();
    }

    private static Bitmap.CompressFormat webpFormat() {
        // WEBP_LOSSY exists only from API 30; older versions use the deprecated WEBP constant,
        // which at quality 80 is also lossy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Bitmap.CompressFormat.WEBP_LOSSY;
        }
        //noinspection deprecation
        return Bitmap.CompressFormat.WEBP;
    }


    /**
     * Doubles the factor while both halved sides still reach the target. For a 3000x4000 photo
     * with target 600x800 the halves are 1500x2000: factor 1 passes, 2 passes (1000 >= 800, 750 >=
     * 600), 4 fails (500 < 800), so 4 is returned and the image decodes near 750x1000.
     */
    private int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        if (height <= reqHeight && width <= reqWidth) {
            return 1; // Изображение уже меньше требуемого размера
        }

        int inSampleSize = 1;
        final int halfHeight = height / 2;
        final int halfWidth = width / 2;

        // Находим максимальное значение inSampleSize
        while ((halfHeight / inSampleSize) >= reqHeight &&
                (halfWidth / inSampleSize) >= reqWidth) {
            inSampleSize *= 2;
        }

        return inSampleSize;
    }

    /**
     * Creates a uniquely named file in the app's external pictures folder and remembers its path;
     * on failure it shows the error and returns null, and takePhoto then does nothing.
     */
    private File createImageFile() {
        File photoFile = null;
        try {
            String imageFileName = "NAME_" + UUID.randomUUID().toString();
            photoFile = File.createTempFile(imageFileName, ".jpg", contextActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            currentPhotoPath = photoFile.getPath();
        } catch (Exception e) {
            Toast.makeText(contextActivity, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return photoFile;
    }
}
