/*
 * Loads the photo whose file path arrives in the intent under IN_IMAGE_PATH and hands it to
 * DrawingView for annotation, with undo, redo and clear on the options menu. ArlLocaleManager is
 * applied when the context is attached, in onCreate and in onResume, and onResume also sets the
 * orientation from ArlLandscapeSwitcher. Saving picks a JPEG quality by trial encoding in memory,
 * writes the drawing to a fixed file in the app's external pictures directory, then copies
 * selected EXIF tags from the source photo onto it. The file Uri is returned as an OK result
 * before the activity finishes.
 */
package com.zaldalor.shipping.photologging.drawing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.zaldalor.shipping.general.tools.settings.ArlLandscapeSwitcher
import com.zaldalor.shipping.general.tools.settings.ArlLocaleManager
import com.zaldalor.shipping.photologging.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class DrawingActivity : Activity() {

    private lateinit var drawingView: DrawingView

    /**
     * Decodes the file again on every read, though onCreate reads it only once. inMutable gives a
     * bitmap that can be drawn on. A missing or undecodable path makes decodeFile return null, and
     * the cast then throws.
     */
    private val photoBitmap: Bitmap
        get() {
            val filePath = intent.getStringExtra(IN_IMAGE_PATH)
            val bmpOptions = BitmapFactory.Options()
            bmpOptions.inMutable = true
            bmpOptions.inScaled = true
            return BitmapFactory.decodeFile(filePath, bmpOptions) as Bitmap
        }

    /**
     * The base context is replaced by the one ArlLocaleManager.onAttach returns, so resources
     * resolve in the chosen language from the start.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ArlLocaleManager.onAttach(newBase))
        Log.e("LANGUAGE", "attachBaseContext")
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.title_edit_photo_activity)

        // Applied again after the parent onCreate call, and also in onResume, so the locale
        // follows any change made while the activity was stopped.
        ArlLocaleManager.onAttach(this.baseContext)

        setContentView(R.layout.activity_drawing)

        drawingView = findViewById<View>(R.id.drawingView) as DrawingView
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // The order is height, then width, then the bitmap, then density. Swapping the first two
        // would hand DrawingView the screen dimensions reversed.
        drawingView.init(metrics.heightPixels, metrics.widthPixels, photoBitmap, metrics.density)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.drawing_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()

        // Override screen orientation preference
        requestedOrientation =
                if (ArlLandscapeSwitcher.isLandscapeEnabled(this)) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

        ArlLocaleManager.onAttach(this.baseContext)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Only these three menu ids are consumed; any other item goes to the superclass.
        if (id == R.id.undo_drawing) {
            undo()
            return true
        }

        if (id == R.id.redo_drawing) {
            redo()
            return true
        }

        if (id == R.id.clear_drawing) {
            clear()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun clear() {
        drawingView.clear()
    }

    private fun redo() {
        drawingView.redo()
    }

    private fun undo() {
        drawingView.undo()
    }

    /**
     * Takes the clicked View, as a layout click handler must. The result Intent carries the saved
     * file as a file Uri in its data, not as an extra.
     */
    fun onSavePhotoClick(@Suppress("UNUSED_PARAMETER") view: View) {
        val drawingFile = saveDrawing()

        val data = Intent()
        data.data = Uri.fromFile(drawingFile)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun saveDrawing(): File {
        // A null from getExternalFilesDir makes the !! throw. The directory is created first so
        // the FileOutputStream in writeToFile can open the file.
        val directory = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath)
        if(!directory.exists()) directory.mkdirs()

        // The name is fixed, so each save overwrites the previous drawing.
        val drawingFile = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath, DRAWING_FILE_NAME)

        // Get EXIF data from the source image
        val filePath = intent.getStringExtra(IN_IMAGE_PATH)
        // The source photo is read only for its EXIF tags, which setExifInfoForFile copies after
        // the new JPEG exists.
        val originalImgExif = ExifInterface(File(filePath).absolutePath)

        //Compress and save bitmap
        val quality = estimateCompressQuality(drawingView.drawingBitmap)
        writeToFile(drawingFile, drawingView.drawingBitmap, quality, originalImgExif)

        return drawingFile
    }

    private fun estimateCompressQuality(imageBitmap: Bitmap?) : Int{
        val qualityStep = 50
        var quality = 100
        var testedQuality: Int
        var success: Boolean
        var bitmapBytesSize: Long
        if (imageBitmap == null) {
            throw Exception("Bitmap cannot be null")
        }
        // Tries JPEG qualities in turn, encoding to memory each time, until the bytes fit
        // maxImageSize or compress() reports failure, and returns the last quality tried. The
        // schedule divides by 1.5 down to 50 and halves below it, e.g. 100, 66, 44, 22, 11, 5.
        do {
            // testedQuality keeps the value just encoded, because quality is lowered for the next
            // round before the loop test runs. For example, if 100 gives 500000 bytes, 66 gives
            // 250000 and 44 gives 180000, the loop stops after 44 and returns 44.
            testedQuality = quality
            val arrayStream = ByteArrayOutputStream()
            success = imageBitmap.compress(imageFileCompressFormat, quality, arrayStream)
            bitmapBytesSize = arrayStream.toByteArray().size.toLong()
            if (quality >= qualityStep) {
                quality = (quality / 1.5).toInt()
            } else {
                quality /= 2
            }
        } while (bitmapBytesSize > maxImageSize && success)

        return testedQuality
    }

    @Throws(Exception::class)
    private fun writeToFile(file: File, imageBitmap: Bitmap?, quality: Int, exif: ExifInterface) {
        // The stream is closed before the EXIF step because ExifInterface reopens the same path to
        // read the new JPEG.
        val stream = FileOutputStream(file.absoluteFile)
        imageBitmap!!.compress(imageFileCompressFormat, quality,
                stream)
        stream.close()

        // Set the same EXIF attributes to compressed image
        setExifInfoForFile(file, exif)
    }

    @Throws(Exception::class)
    private fun setExifInfoForFile(file: File, exif: ExifInterface) {
        // Reads the freshly written JPEG. saveAttributes then rewrites that file with the copied
        // tags.
        val newExif = ExifInterface(file.absolutePath)
        setExifAttribute(newExif, exif, ExifInterface.TAG_DATETIME)
        setExifAttribute(newExif, exif, ExifInterface.TAG_MAKE)
        setExifAttribute(newExif, exif, ExifInterface.TAG_MODEL)
        setExifAttribute(newExif, exif, ExifInterface.TAG_FLASH)
        setExifAttribute(newExif, exif, ExifInterface.TAG_IMAGE_WIDTH)
        setExifAttribute(newExif, exif, ExifInterface.TAG_IMAGE_LENGTH)
        setExifAttribute(newExif, exif, ExifInterface.TAG_GPS_LATITUDE)
        setExifAttribute(newExif, exif, ExifInterface.TAG_GPS_LONGITUDE)
        setExifAttribute(newExif, exif, ExifInterface.TAG_GPS_LATITUDE_REF)
        setExifAttribute(newExif, exif, ExifInterface.TAG_GPS_LONGITUDE_REF)
        setExifAttribute(newExif, exif, ExifInterface.TAG_EXPOSURE_TIME)
        setExifAttribute(newExif, exif, ExifInterface.TAG_F_NUMBER)
        setExifAttribute(newExif, exif, ExifInterface.TAG_ISO_SPEED_RATINGS)
        setExifAttribute(newExif, exif, ExifInterface.TAG_GPS_ALTITUDE)
        setExifAttribute(newExif, exif, ExifInterface.TAG_GPS_ALTITUDE_REF)
        setExifAttribute(newExif, exif, ExifInterface.TAG_GPS_TIMESTAMP)
        setExifAttribute(newExif, exif, ExifInterface.TAG_GPS_DATESTAMP)
        setExifAttribute(newExif, exif, ExifInterface.TAG_WHITE_BALANCE)
        setExifAttribute(newExif, exif, ExifInterface.TAG_FOCAL_LENGTH)
        setExifAttribute(newExif, exif, ExifInterface.TAG_GPS_PROCESSING_METHOD)

        newExif.saveAttributes()
    }

    @Throws(Exception::class)
    private fun setExifAttribute(exifTo: ExifInterface, exifFrom: ExifInterface, tag: String) {
        // A tag absent from the source is skipped, so the new file keeps whatever value the
        // encoder wrote for it, or none.
        val value = exifFrom.getAttribute(tag) ?: return
        exifTo.setAttribute(tag, value)
    }

    companion object {

        private const val minSideLength = 1000

        // Maximum image size in bytes
        private const val maxImageSize = 204900L

        const val DRAWING_FILE_NAME = "drawing_picture.jpg"
        /**
         * The key under which the caller must supply an absolute or resolvable file path. Both
         * photoBitmap and saveDrawing read it.
         */
        const val IN_IMAGE_PATH = "in_image_path"
        const val OUT_IMAGE_PATH = "out_image_path"

        /**
         * Shared by the size estimate and the final write, so the byte count measured in memory
         * matches what lands on disk at that quality.
         */
        private val imageFileCompressFormat = Bitmap.CompressFormat.JPEG
    }
}
