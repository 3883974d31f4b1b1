package com.dalvivo.posdigital.service.printer

import android.graphics.Bitmap
import com.dalvivo.posdigital.service.db.StatisticRepo
import timber.log.Timber

/**
 * Utility class for Printer Service
 */
object PrinterUtil {

    private val tag = this.javaClass.name

    /**
     * Max width accepted by the printer
     * */
    const val printerLimitWidth = 372 + 6

    // 32, 33, 48 and 49 minus signs
    private const val numberOfMinus32 = "--------------------------------"
    private const val numberOfMinus33 = "---------------------------------"
    private const val numberOfMinus48= "------------------------------------------------"
    private const val numberOfMinus49= "-------------------------------------------------"

    const val numberZero = "0"

    /**
     * Function to resize the image to the max width accepted by the printer, keeping its aspect ratio
     *
     * @param imageReceived Bitmap of original image
     * @param maxWidth Max Width accepted by the printer
     * @param maxHeight Max Height accepted by the printer
     */
    fun resizeBmpImage(imageReceived: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        var image = imageReceived
        // If either limit is zero or negative, the original bitmap is returned unscaled.
        if (maxHeight > 0 && maxWidth > 0) {
            val aspectRatio = image.width.toFloat() / image.height
            val maxWidthFloat = maxWidth.toFloat()
            val maxHeightFloat = maxHeight.toFloat()
            var finalWidth = maxWidth
            var finalHeight = maxHeight
            // Fits the image inside the box, keeping its ratio, and truncates to Int. For example,
            // 756x200 into 378x200 has ratio 3.78 against 1.89, so the height becomes 378 / 3.78 =
            // 100, giving 378x100.
            if (maxWidthFloat / maxHeightFloat > aspectRatio) {
                finalWidth = (maxHeightFloat * aspectRatio).toInt()
            } else {
                finalHeight = (maxWidthFloat / aspectRatio).toInt()
            }
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true)
        }
        return image
    }

    /**
     * Adjusts the width of the Barcode according to the size it must have
     *
     * @param barCodeRecebido Barcode text to be printed
     */
    fun resizeWidthBarCode(barCodeRecebido: String) : Int{
        // Short codes get double-width bars, and codes over 28 characters get single-width bars.
        return if (barCodeRecebido.length <= 28) 2 else 1
    }

    /**
     * Validate if the text to be printed is a divider line and adjust the size
     *
     * @param text Text to be printed
     * @param lastFontFormat PrinterFontFormat
     */
    fun verifyAddText(text: String, lastFontFormat: Int) : String{
        var addText = text
        val maxMinus: String
        val strRemoverMinus: String

        // Font format 0 allows 48-dash dividers, while every other format allows 32.
        if (lastFontFormat == 0) {
            maxMinus = numberOfMinus48
            strRemoverMinus = numberOfMinus49
        } else {
            maxMinus = numberOfMinus32
            strRemoverMinus = numberOfMinus33
        }

        // Each pass shortens a long run by one dash. For example, 60 dashes become 48 + 11 = 59,
        // and the loop repeats until 48 remain. Runs at or under the limit are untouched.
        while (addText.contains(strRemoverMinus)) {
            addText = addText.replace(strRemoverMinus, maxMinus)
        }

        return addText
    }

    fun convertManufacturerLinesToMillimeters(terminal: String, stepIn: Double, stepOut: Double) =
        when (terminal) {
            "sunmi" -> "%.4f".format(stepOut - stepIn).replace(",", ".").toDouble()
            else -> 0.0
        }

    /**
     * Adds the printed millimeters to the totals stored for the app and for the manufacturer.
     *
     * @param millimeters Number of millimeters printed
     * @param pkgName Key of the App, stored with the bob_ prefix
     * @param terminal Manufacturer name, stored with the bob_offset_ prefix
     * @param db Repository where the totals are stored
     */
    fun saveMillimeters(millimeters: Double, pkgName: String, terminal: String, db: StatisticRepo) {
        Timber.tag(tag).i("Valor a ser incrementado no banco: %s", millimeters)

        // Amount consumed by the application
        val millimetersToPersist = db.getStr("bob_$pkgName")
        // Total amount consumed by the manufacturer
        val accumulatedManufacturer = db.getStr("bob_offset_$terminal")

        // Cumulative of the app
        val cumulativeApp = if (millimetersToPersist.isNotEmpty()) {
            millimetersToPersist.toDouble() + millimeters
        } else millimeters
        db.putStr("bob_$pkgName", "$cumulativeApp")

        // Cumulative of the manufacturer
        val cumulativeManufacturer = if (accumulatedManufacturer.isNotEmpty()) {
            accumulatedManufacturer.toDouble() + millimeters
        } else millimeters
        db.putStr("bob_offset_$terminal", "$cumulativeManufacturer")

    }

    // Sizes below 141 are printed with size 140, sizes above 301 with size 300;
    // any other size is kept as it is.
    fun resizeQrCode(imageSizeFromSource: Int): Int = when {
        // 301 itself passes through unchanged.
        imageSizeFromSource in (141..301) -> imageSizeFromSource
        imageSizeFromSource < 141 -> 140
        else -> 300
    }

}
