/*
 * Drives a Newland printer through the UPrinter handle that init takes from NewlandService. The
 * add and font calls queue content on that handle, and print starts the job. Any call that reaches
 * the handle throws IllegalStateException while it is null, so init must run first. The last font
 * format is kept so that later addText calls can cap dashed divider lines. Around each job the
 * printedPixels counter is read before and after, and the difference divided by factor is added to
 * a per-app total in StatisticRepo.
 */
package com.dalvivo.posdigital.service.printer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import br.com.dranomex.newland.newlandservice.printer.OnPrintListener
import br.com.dranomex.newland.newlandservice.printer.UPrinter
import br.com.dranomex.newland.newlandservice.systemstatistics.USystemStatistics
import com.dalvivo.posdigital.printer.IPrinterCallback
import com.dalvivo.posdigital.service.db.StatisticRepo
import com.dalvivo.posdigital.service.service.NewlandService
import javax.inject.Inject
import timber.log.Timber

class PrinterNewland @Inject constructor(
    private val db: StatisticRepo,
    private val context: Context,
    val newlandService: NewlandService
) : Printer {

    private val tag = javaClass.name
    private val PrinterStatus_SUCCESS: Int = 0
    private val PrinterStatus_PAPERENDED: Int = 2
    /**
     * Holds the raw value given to defineFontFormat, not the mapped code; verifyAddText caps
     * dividers at 48 dashes when it is 0 and at 32 for any other value.
     */
    private var lastFontFormat = 0

    // Newland printer font codes
    private val FONT_12_16A: Int = 0x000B // 11
    private val FONT_16_32B: Int = 0x000F // 15
    private val FONT_32_32B: Int = 0x0016 // 22

    var printer: UPrinter? = null
    private var systemStat: USystemStatistics? = null

    companion object {
        const val factor = 79.95
    }

    /**
     * Maps a status or error code: 0 stays 0, 2 becomes 15, and any other value, e.g. 7, becomes
     * 1000.
     */
    private fun parseStatus(status: Int) = when (status) {
        PrinterStatus_SUCCESS -> 0
        PrinterStatus_PAPERENDED -> 15
        else -> 1000
    }

    override fun getStatus(): Int = parseStatus(
        printer?.status ?: throw IllegalStateException(
            "NEWLAND service isn't initiated"
        ),
    )

    override fun setGray(gray: Int) {
        printer?.setPrnGray(gray) ?: throw IllegalStateException(
            "NEWLAND service isn't initiated"
        )
    }

    override fun addText(align: Int, text: String) {
        // Empty text returns before the handle is touched, so it never throws.
        if (text.isNotEmpty()) {
            // With format 0 a run of 50 dashes becomes 49 and then 48; the loop repeats until no
            // run of 49 is left.
            val verifiedText = PrinterUtil.verifyAddText(text, lastFontFormat)
            printer?.addText(align, verifiedText) ?: throw IllegalStateException(
                "NEWLAND service isn't initiated"
            )
        }
    }

    /**
     * Width is 2 for barcodes of up to 28 characters and 1 for longer ones; 72 is passed as a
     * fixed value.
     */
    override fun addBarCode(align: Int, barcode: String) {
        printer?.addBarCode(
            align,
            PrinterUtil.resizeWidthBarCode(barcode),
            72,
            barcode
        ) ?: throw IllegalStateException(
            "NEWLAND service isn't initiated"
        )
    }

    override fun addQrCode(align: Int, imageHeight: Int, qrCode: String) {
        // The size is clamped: 100 becomes 140, 200 is kept, and 400 becomes 300.
        printer?.addQrCode(
            align,
            PrinterUtil.resizeQrCode(imageHeight),
            2,
            qrCode
        ) ?: throw IllegalStateException(
            "NEWLAND service isn't initiated"
        )
    }

    override fun addImage(align: Int, bitmap: Bitmap) {
        printer?.addBitmap(
            align,
            if (bitmap.width > PrinterUtil.printerLimitWidth) {
                PrinterUtil.resizeBmpImage(
                    bitmap, PrinterUtil.printerLimitWidth, bitmap.height
                )
            } else {
                bitmap
            }
        ) ?: throw IllegalStateException(
            "NEWLAND service isn't initiated"
        )
    }

    override fun addImage(align: Int, bytes: ByteArray) {
        // The bytes must hold an image format that BitmapFactory can decode.
        addImage(align, BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
    }

    override fun defineFontFormat(fontFormat: Int) {
        // This is stored before the handle check, so it changes even when the call then throws.
        lastFontFormat = fontFormat
        printer?.defineFontFormat(
            when (fontFormat) {
                0 -> FONT_12_16A
                1 -> FONT_16_32B
                2 -> FONT_32_32B
                else -> FONT_16_32B
            }
        ) ?: throw IllegalStateException(
            "NEWLAND service isn't initiated"
        )
    }

    override fun init() {
        printer = newlandService.getPrinter()
    }

    override fun print(userId: Int, callback: IPrinterCallback) {
        // The "app_" prefix is four characters long, so substring(4) below logs the bare name.
        val keyUserPackageName = "app_" + context.packageManager.getNameForUid(userId)

        // The statistics handle is fetched again on every print.
        systemStat = newlandService.getSystemStatistics()

        Timber.tag(tag).i("app [${keyUserPackageName.substring(4)}] printing")

        val printer = this.printer ?: throw IllegalStateException(
            "NEWLAND service isn't initiated"
        )

        // The counter is read before the job starts, so 1599 pixels gives 1599 / 79.95 = 20.0.
        val stepIn: Double = systemStat!!.printedPixels / factor

        printer.startPrint(object : OnPrintListener.Stub() {
            override fun onFinish() {
                val stepOut : Double = systemStat!!.printedPixels / factor

                // If the counter reads 3198 after the job, 40.0 - 20.0 = 20.0 is logged and saved.
                val print = stepOut - stepIn;
                Timber.tag(tag).d("print -> $print cm")
                saveCentimeters(print, keyUserPackageName)
                callback.onSuccess()
            }

            override fun onError(cause: Int) {
                // Errors go through the same mapping as getStatus.
                callback.onError(this@PrinterNewland.parseStatus(cause))
            }
        })

    }

    override fun printAndRemovePaper(userId: Int, callback: IPrinterCallback) {
        // Three single-space lines are queued after the caller's content before printing.
        addText(0, " ")
        addText(0, " ")
        addText(0, " ")
        print(userId, callback)
    }

    fun saveCentimeters(centimeter: Double, pkg_name: String) {
        var centimeter = centimeter
        val cmsToPersist: String = db.getStr("bob_$pkg_name")

        centimeter = if (cmsToPersist.isNotEmpty()) {
            val valueCurrent = cmsToPersist.toDouble()
            val increase = centimeter + valueCurrent
            // Stored 1.234 plus 0.5678 is 1.8018, which rounds to 1802 thousandths, then to 180
            // hundredths, giving 1.8.
            val round = Math.round(increase * 1000)
            Math.round(round / 1000.0 * 100.0) / 100.0
        } else {
            // The first value saved for an app is stored without rounding.
            centimeter
        }
        db.putStr("bob_$pkg_name", "$centimeter")
    }

}
