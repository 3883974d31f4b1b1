/*
 * Drives a Sunmi printer through the UPrinter handle that init takes from SunmiService. The add
 * and font calls queue content on that handle, and print starts the job. Any call that reaches the
 * handle throws IllegalStateException while it is null. Status and error codes are passed on
 * unchanged. The raw difference of the printedPixels counter, read before and after the job, goes
 * to PrinterUtil, which converts it and adds it to a per-app total and a per-manufacturer total.
 */
package com.dalvivo.posdigital.service.printer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.dalvivo.posdigital.printer.IPrinterCallback
import com.dalvivo.posdigital.service.db.StatisticRepo
import com.dalvivo.posdigital.service.service.SunmiService
import com.dalvivo.sdkgetnetinterfaces.printer.OnPrintListener
import com.dalvivo.sdkgetnetinterfaces.printer.UPrinter
import com.dalvivo.sdkgetnetinterfaces.systemstatistics.USystemStatistics
import javax.inject.Inject
import timber.log.Timber

class PrinterSunmi @Inject constructor(
    private val db: StatisticRepo,
    private val context: Context,
    val sunmiService: SunmiService
) : Printer {

    companion object {
        const val SUNMI_NOT_INITIALIZED = "SUNMI service isn't initiated"

        /**
         * This value picks the conversion branch in convertManufacturerLinesToMillimeters and
         * forms the "bob_offset_sunmi" key; any other value would convert to 0.0.
         */
        const val terminal = "sunmi"

        // Sunmi printer font codes
        const val FONT_12_16A: Int = 0x000B // 11
        const val FONT_16_32B: Int = 0x000F // 15
        const val FONT_32_32B: Int = 0x0016 // 22
    }

    private val tag = javaClass.name
    private var lastFontFormat = 0

    var printer: UPrinter? = null
    private var systemStat: USystemStatistics? = null

    /**
     * The raw printer status is returned without mapping.
     */
    override fun getStatus() = printer?.status ?: throw IllegalStateException(SUNMI_NOT_INITIALIZED)

    override fun setGray(gray: Int) {
        printer?.setPrnGray(gray) ?: throw IllegalStateException(SUNMI_NOT_INITIALIZED)
    }

    override fun addText(align: Int, text: String) {
        if (text.isNotEmpty()) {
            // With any format other than 0, a run of 34 dashes becomes 33 and then 32.
            val verifiedText = PrinterUtil.verifyAddText(text, lastFontFormat)
            printer?.addText(align, verifiedText) ?: throw IllegalStateException(SUNMI_NOT_INITIALIZED)
        }
    }

    override fun addBarCode(align: Int, barcode: String) {
        printer?.addBarCode(
            align,
            PrinterUtil.resizeWidthBarCode(barcode),
            72,
            barcode
        ) ?: throw IllegalStateException(SUNMI_NOT_INITIALIZED)
    }

    override fun addQrCode(align: Int, imageHeight: Int, qrCode: String) {
        printer?.addQrCode(
            align,
            PrinterUtil.resizeQrCode(imageHeight),
            2,
            qrCode
        ) ?: throw IllegalStateException(SUNMI_NOT_INITIALIZED)
    }

    override fun addImage(align: Int, bitmap: Bitmap) {
        printer?.addBitmap(
            align,
            if (bitmap.width > PrinterUtil.printerLimitWidth) {
                // The aspect ratio is kept, so a 756x200 bitmap becomes 378x100.
                PrinterUtil.resizeBmpImage(bitmap, PrinterUtil.printerLimitWidth, bitmap.height)
            } else {
                bitmap
            }
        ) ?: throw IllegalStateException(SUNMI_NOT_INITIALIZED)
    }

    @Deprecated("Recomendamos usar a função addImageBitmap")
    override fun addImage(align: Int, bytes: ByteArray) {
        // Kept working despite the deprecation; the bytes must decode through BitmapFactory.
        addImage(align, BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
    }

    override fun defineFontFormat(fontFormat: Int) {
        // This is stored before the handle check, so verifyAddText uses it even when the call
        // throws.
        lastFontFormat = fontFormat
        printer?.defineFontFormat(
            when (fontFormat) {
                0 -> FONT_12_16A
                1 -> FONT_16_32B
                2 -> FONT_32_32B
                else -> FONT_16_32B
            }
        ) ?: throw IllegalStateException(SUNMI_NOT_INITIALIZED)
    }

    override fun init() {
        printer = sunmiService.getPrinter()
    }

    override fun print(userId: Int, callback: IPrinterCallback) {
        val packageName = context.packageManager.getNameForUid(userId)
        // PrinterUtil stores the app total under "bob_app_<name>".
        val keyUserPackageName = "app_$packageName"

        systemStat = sunmiService.getSystemStatistics()

        Timber.tag(tag).i("app [$packageName] printing")

        val printer = this.printer ?: throw IllegalStateException(SUNMI_NOT_INITIALIZED)

        // The raw counter is used here, with no factor applied.
        val stepIn: Double = systemStat!!.printedPixels

        printer.startPrint(object : OnPrintListener.Stub() {
            override fun onFinish() {
                val stepOut : Double = systemStat!!.printedPixels

                // With stepIn 100.0 and stepOut 112.34567 the difference is formatted as 12.3457,
                // with any comma replaced by a dot, and 12.3457 is added to both totals.
                PrinterUtil.saveMillimeters(
                    PrinterUtil.convertManufacturerLinesToMillimeters(
                        terminal = terminal,
                        stepIn = stepIn,
                        stepOut = stepOut
                    ), keyUserPackageName, terminal, db
                )

                callback.onSuccess()
            }

            override fun onError(cause: Int) {
                // The cause code is forwarded unchanged.
                callback.onError(cause)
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

}
