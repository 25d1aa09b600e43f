/*
 * Prepares photos for display and upload: it reads EXIF rotation, rotates bitmaps, decodes files
 * at a reduced sample size, saves bitmaps as JPEG files on external storage, and re-encodes images
 * as JPEG streams of about 200 KB or less. loadCompressedStream and getSampleSize use the same
 * sample-size rule. They take a factor from the larger dimension against a 1280 by 720 bound and
 * round it down to 2, 4, 8 or 16. The decoders first decode with inJustDecodeBounds set, which
 * reads only the image size. The second decode then uses that size to load a smaller bitmap.
 */
package com.cyvaza.date.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class ImageUtils {

    public static int getExifRotation(String filePath) {
        int angle = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            // Only the three rotation tags map to an angle; normal, flipped, transposed or missing
            // orientation, and any IOException, all give 0.
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return angle;
    }

    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        // 旋转图片, 动作
        Matrix matrix = new Matrix();
        // This method does not recycle the source bitmap; that stays with the caller.
        matrix.postRotate(angle);

        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    public static Bitmap decodeScaledBitmap(String imgPath, int width, int height) {
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();

            //先设置inJustDecodeBounds为true
            options.inJustDecodeBounds = true;

            Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;
            double scale = 1;
            // Scaling applies only when the image is at least 720 wide and 1280 high; anything
            // smaller, including a 1280x720 landscape image, keeps scale 1.
            if (originalWidth >= 720 && originalHeight >= 1280) {
                if (originalWidth > originalHeight) {
                    // The longer side is divided by its matching target. For example, a 1080x1920
                    // photo with height 960 gives 1920/960 = 2.0, and the int cast below truncates
                    // fractions, so 2.7 becomes inSampleSize 2.
                    scale = (double) originalWidth / width;
                } else {
                    scale = (double) originalHeight / height;
                }
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = (int) scale;
            bitmap = BitmapFactory.decodeFile(imgPath, options);
            return bitmap;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 保存图片到本地文件
     *
     * @param bitmap
     * @return
     */
    public static String saveBitmapToFile(Bitmap bitmap) {
        String path = null;
        // Returns null without writing anything when external storage is not mounted.
        if (!Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {// 如果没有找到SD卡，则直接返回null
            return path;
        }
        File destDir = new File(
                Environment.getExternalStorageDirectory() + "/cyvazaQDate/");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        // A random UUID name keeps each save from overwriting an earlier one.
        String fileName = UUID.randomUUID().toString() + ".jpg";
        path = Environment.getExternalStorageDirectory() + "/cyvazaQDate/"
                + fileName;
        File f = new File(path);
        // If a file with this path already exists, nothing is written and the path is still
        // returned.
        if (!f.exists()) {
            FileOutputStream fos = null;
            // An IOException while creating or opening the file, or while flushing or closing it,
            // sets the result to null; the boolean returned by compress is not checked.
            try {
                f.createNewFile();
                fos = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (IOException e) {
                path = null;
            } finally {
                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                } catch (IOException e) {
                    path = null;
                }
            }
        }
        return path;
    }

    public static InputStream compressBitmapToStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starts at full quality and lowers it by 5 per pass while the output exceeds 200 KB.
        // Because of the integer division, up to 1023 bytes over 200 KB still passes. The loop
        // stops once quality reaches 0.
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        while(baos.toByteArray().length / 1024> 200 && options > 0) { //判断如果图片大于200kb,重新压缩
            baos.reset();//重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options -= 5, baos);
        }
        // Recycles the caller's bitmap, so it must not be drawn or reused after this call.
        bitmap.recycle();
        InputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        return  isBm;
    }

    public static InputStream loadCompressedStream(String filePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        //先设置inJustDecodeBounds为true
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);

        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;
         InputStream isBm = null;
        // Only a reported size of 0 in both dimensions skips the work and leaves the result null.
        if(h != 0 || w != 0) {

            int be = 1;

            // 如果图片太大，就按比例缩小
            if(h > 1280 || w > 720) {
                if(h > w) {
                    be = (int)Math.ceil((double)h/(double)1280);
                } else {
                    be = (int)Math.ceil((double)w/(double)720);
                }
            }

            // Rounds the factor down to a power of two, capped at 16, so 3 becomes 2, 5 to 7
            // become 4, and 20 becomes 16.
            if(be >= 2) {
                if(be < 4) {
                    be = 2;
                } else if(be < 8) {
                    be = 4;
                } else if(be < 16) {
                    be = 8;
                } else {
                    be = 16;
                }
            }
            options.inSampleSize = be;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // The loop condition checks only the size, so quality drops by 5 on each pass until
            // the JPEG is no more than about 200 KB.
            while(baos.toByteArray().length / 1024> 200) { //判断如果图片大于200kb,重新压缩
                baos.reset();//重置baos即清空baos
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality -= 5, baos);
            }
            // The decoded bitmap is local to this method and is recycled once its bytes are in
            // baos.
            bitmap.recycle();
            isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        }
        return  isBm;
    }

    /**
     * Applies the same size rule as loadCompressedStream without decoding pixels; it returns 1
     * when the image fits the bounds or its size reads as 0x0.
     */
    public static int getSampleSize(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        //先设置inJustDecodeBounds为true
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);

        int h = options.outHeight;
        int w = options.outWidth;
        int be = 1;
        if(h != 0 || w != 0) {

            // 如果图片太大，就按比例缩小
            if(h > 1280 || w > 720) {
                if(h > w) {
                    be = (int)Math.ceil((double)h/(double)1280);
                } else {
                    be = (int)Math.ceil((double)w/(double)720);
                }
            }

            if(be >= 2) {
                if(be < 4) {
                    be = 2;
                } else if(be < 8) {
                    be = 4;
                } else if(be < 16) {
                    be = 8;
                } else {
                    be = 16;
                }
            }
        }
        return be;
    }

    /**
     * Returns exactly what getSampleSize returns for the same path.
     */
    public static int calculateSampleSize(String filePath) {
        return getSampleSize(filePath);
    }
}
