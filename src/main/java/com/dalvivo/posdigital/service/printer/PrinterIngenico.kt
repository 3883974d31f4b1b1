/*
 * Drives an APOS UPrinter obtained from IngenicoService: init fetches the device printer, the add
 * and font methods queue content on it, and print starts the job. Most operations throw
 * IllegalStateException while that printer is still null. During a print, the printer's step
 * counter is read from system statistics before the job and again when it finishes, and the
 * difference is converted to centimeters and added to a per-app total in StatisticRepo. Device
 * return codes are translated by parseStatus both for getStatus and for print errors.
 */
package com.dalvivo.posdigital.service.printer

import android.content.Context
import android.graphics.Bitmap
import com.dalvivo.posdigital.extension.BitmapUtils
import com.dalvivo.posdigital.printer.IPrinterCallback
import com.dalvivo.posdigital.service.db.StatisticRepo
import com.dalvivo.posdigital.service.printer.printerhelperapos.PrinterHelper
import com.dalvivo.posdigital.service.service.IngenicoService
import com.usdk.apiservice.aidl.printer.OnPrintListener
import com.usdk.apiservice.aidl.printer.UPrinter
import javax.inject.Inject
import timber.log.Timber

class PrinterIngenico @Inject constructor(
    private val db: StatisticRepo,
    private val context: Context,
    val ingenicoService: IngenicoService
) : Printer {

    companion object {
        /**
         * Millimeters per counter step; for example 500 steps give 500 × 0.127 = 63.5 mm.
         */
        const val FACTOR_STEP_TO_MILIMETERS = 0.127
    }

    /**
     * Remembered so addText can check later text against the current font format.
     */
    private var lastFontFormat = 0

    /**
     * Null until init runs; isPrinterInitialized reports exactly this.
     */
    var printer: UPrinter? = null

    private val tag: String = this.javaClass.name

    private var helper = PrinterHelper()

    override fun getStatus(): Int {
        val status = printer?.status

        status?.let {
            return parseStatus(it)
        } ?: throw IllegalStateException("APOS service isn't initiated")
    }

    override fun setGray(gray: Int) {
        printer?.setPrnGray(gray)
            ?: throw IllegalStateException("APOS service isn't initiated")
    }

    override fun addText(align: Int, text: String) {
        // Empty text returns without touching the printer, so it never throws even before init.
        if (text.isNotEmpty()) {
            PrinterUtil.verifyAddText(text, lastFontFormat)
                .let { txt ->
                    this.printer?.addText(align, txt)
                        ?: throw IllegalStateException("APOS service isn't initiated")
                }
        }
    }

    override fun addBarCode(align: Int, barcode: String) {
        printer?.addBarCode(align, PrinterUtil.resizeWidthBarCode(barcode), 72, barcode)
            ?: throw IllegalStateException("APOS service isn't initiated")
    }

    override fun addQrCode(align: Int, imageHeight: Int, qrCode: String) {
        printer?.addQrCode(
            align,
            PrinterUtil.resizeQrCode(imageHeight),
            2,
            qrCode
        ) ?: throw IllegalStateException("APOS service isn't initiated")
    }

    override fun addImage(align: Int, bitmap: Bitmap) {
        // Images wider than the paper are scaled down and printed as BMP
        if (bitmap.width > PrinterUtil.printerLimitWidth)
            // This branch passes offsets 0, 0 instead of align and does not check for a null
            // printer.
            PrinterUtil.resizeBmpImage(bitmap, PrinterUtil.printerLimitWidth, bitmap.height)
                .also { resizedBmp ->
                    printer?.addBmpImage(
                        0,
                        0,
                        BitmapUtils.convertToByteArray(resizedBmp)
                    )
                }
        else
            helper.addBitmap(align,
                this.printer,
                bitmap)
    }

    override fun addImage(align: Int, bytes: ByteArray) {
        printer?.addImage(align, bytes)
            ?: throw IllegalStateException("APOS service isn't initiated")
    }

    override fun defineFontFormat(fontFormat: Int) {
        // Stored before the null check, so the format is recorded even when the call then throws;
        // values other than 0, 1 and 2 change no sizes.
        lastFontFormat = fontFormat
        printer?.apply {
            when (fontFormat) {
                0 -> {
                    setHzSize(1)
                    setHzScale(1)
                    setAscSize(3)
                    setAscScale(1)
                }

                1 -> {
                    setHzSize(2)
                    setHzScale(1)
                    setAscSize(4)
                    setAscScale(1)
                }

                2 -> {
                    setHzSize(2)
                    setHzScale(4)
                    setAscSize(4)
                    setAscScale(4)
                }
            }
        } ?: throw IllegalStateException("APOS service isn't initiated")
    }

    fun isPrinterInitialized(): Boolean {
        return this.printer != null
    }

    override fun init() {
        this.printer = ingenicoService.printer
    }

    override fun print(userId: Int, callback: IPrinterCallback) {
        // The package name for the caller's uid becomes part of the storage key for the length
        // total.
        val key = context.getPackageManager().getNameForUid(userId)
        val keyUserPackageName = "app_$key"

        Timber.tag(tag).i("app [$key] printing")
        this.printer?.apply {
            // Statistic item holding the printer's step counter, read before and after printing
            val stepIn = ingenicoService.systemStatistics.getStatisticItem(7, 3)

            // The callback is answered asynchronously from the listener, not when print returns.
            this.startPrint(object : OnPrintListener.Stub() {

                override fun onFinish() {

                    val stepsOut =
                        this@PrinterIngenico.ingenicoService.systemStatistics.getStatisticItem(7, 3)

                    // The counter is read again on finish; the rounded length is saved before
                    // callback.onSuccess is called.
                    getCentimeters(stepIn.value.toLong(), stepsOut.value.toLong()).also {
                        Timber.tag(tag).d("print -> $it cm")
                        saveCentimeters(it, keyUserPackageName)
                        callback.onSuccess()
                    }
                }

                override fun onError(retCode: Int) {
                    callback.onError(this@PrinterIngenico.parseStatus(retCode))
                }
            })
        } ?: throw IllegalStateException("APOS service isn't initiated")
    }

    override fun printAndRemovePaper(userId: Int, callback: IPrinterCallback) {
        // Four single-space lines feed blank paper before printing; a space is not empty, so
        // addText queues it.
        addText(0, " ")
        addText(0, " ")
        addText(0, " ")
        addText(0, " ")
        print(userId, callback)
    }

    // Converts the step difference to centimeters, rounded to two decimals
    private fun getCentimeters(previousSteps: Long, currentSteps: Long): Double {
        // Example: steps 1000 then 1500 give (190.5 − 127.0) / 10 = 6.35 cm.
        val num = (currentSteps * FACTOR_STEP_TO_MILIMETERS - previousSteps * FACTOR_STEP_TO_MILIMETERS) / 10
        return Math.round(num * 100f) / 100.0
    }

    fun saveCentimeters(centimeter: Double, pkg_name: String) {
        // The full key is "bob_app_" plus the package name; an empty stored value means no earlier
        // total.
        val storedCentimeters = db.getStr("bob_" + pkg_name)

        var totalCentimeters = centimeter
        if (storedCentimeters.isNotEmpty()) {
            totalCentimeters = storedCentimeters.toDouble()
            totalCentimeters += centimeter
            // Rounds to three decimals and then to two; stored "12.34" plus 6.35 gives 18.69.
            totalCentimeters = Math.round(totalCentimeters * 1000).toDouble() / 1000
            totalCentimeters = Math.round(totalCentimeters * 100f).toDouble() / 100
        }

        db.putStr("bob_$pkg_name", totalCentimeters.toString())
    }

    // Maps APOS printer return codes to the service's status codes
    private fun parseStatus(status: Int): Int =
        when (status) {
            // Codes 230 and 247 both map to 1, and any code not listed maps to 1000.
            0 -> 0

            230, 247 -> 1
            40961 -> 2
            243 -> 3
            245 -> 4
            40962 -> 5

            224 -> 10
            227 -> 11
            225 -> 12
            251 -> 13

            240 -> 15
            244 -> 16
            238 -> 17

            else -> 1000
        }
}
