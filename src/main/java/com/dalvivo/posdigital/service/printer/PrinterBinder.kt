/*
 * Exposes the printer to client apps over Binder. getBinder builds an IPrinterService stub whose
 * methods each log the call with Timber under the class name and forward it to the injected
 * Printer. The stub holds no state of its own, so queued content and initialization live in the
 * Printer implementation. The two print calls add the caller's uid taken from Binder, which the
 * implementation uses to attribute the job.
 */
package com.dalvivo.posdigital.service.printer

import android.graphics.Bitmap
import android.os.Binder
import com.dalvivo.posdigital.printer.IPrinterCallback
import com.dalvivo.posdigital.printer.IPrinterService
import javax.inject.Inject
import timber.log.Timber

class PrinterBinder @Inject constructor(private val printer: Printer) {

        private val TAG = this.javaClass.name

        /**
         * A new stub is created on each call, but every stub shares the same injected Printer.
         */
        fun getBinder() = object : IPrinterService.Stub() {
            // The status is logged only after it is fetched, so a throwing Printer produces no log
            // line.
            override fun getStatus(): Int =
                    printer.getStatus()
                            .also { Timber.tag(TAG).i("Printer Status [%d]", it) }

            // Here the log line is written first, and the forwarded call runs in also; the method
            // returns the Unit from the log call.
            override fun setGray(gray: Int) =
                    Timber.tag(TAG).i("Printer setGray [%d]", gray).also { printer.setGray(gray) }

            override fun addText(align: Int, text: String) =
                    Timber.tag(TAG).i("Printer addText [%d] [%s]", align, text)
                            .also { printer.addText(align, text) }

            override fun addBarCode(align: Int, barcode: String) =
                    Timber.tag(TAG).i("Printer addBarCode [%d] [%s]", align, barcode)
                            .also { printer.addBarCode(align, barcode) }

            override fun addQrCode(align: Int, imageHeight: Int, qrCode: String) =
                    Timber.tag(TAG).i("Printer addQrCode [%d] [%d] [%s]", align, imageHeight, qrCode)
                            .also { printer.addQrCode(align, imageHeight, qrCode) }

            override fun addImageBitmap(align: Int, bitmap: Bitmap) =
                    Timber.tag(TAG).i("Printer addImage [%d]", align)
                            .also { printer.addImage(align, bitmap) }

            // The Suppress annotation covers the call to the deprecated byte-array addImage inside
            // the expression.
            @Deprecated("Recomendamos usar a função addImageBitmap")
            override fun addImageByteArray(align: Int, byteArray: ByteArray) =
                    @Suppress("DEPRECATION")
                    Timber.tag(TAG).i("Printer addImageByteArray")
                            .also { printer.addImage(align, byteArray) }

            override fun defineFontFormat(fontFormat: Int) =
                    Timber.tag(TAG).i("Printer defineFontFormat")
                            .also { printer.defineFontFormat(fontFormat) }

            override fun init() = Timber.tag(TAG).i("Printer init").also { printer.init() }

            // Binder.getCallingUid is read synchronously within the incoming binder call, so it
            // identifies the client app rather than this service.
            override fun print(callback: IPrinterCallback) =
                    Timber.tag(TAG).i("Printer print").also {
                        printer.print(Binder.getCallingUid(), callback)
                    }

            override fun printAndRemovePaper(callback: IPrinterCallback) =
                    Timber.tag(TAG).i("Printer printAndRemovePaper").also {
                        printer.printAndRemovePaper(Binder.getCallingUid(), callback)
                    }
        }

}
