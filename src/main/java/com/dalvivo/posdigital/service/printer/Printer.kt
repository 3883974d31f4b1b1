/*
 * Declares the printer operations shared by the Binder facade and the device implementation: add
 * methods queue content, setters shape it, and print or printAndRemovePaper run the job for a
 * caller uid and report through IPrinterCallback.
 */
package com.dalvivo.posdigital.service.printer

import android.graphics.Bitmap
import com.dalvivo.posdigital.printer.IPrinterCallback

interface Printer {
    fun getStatus(): Int

    fun setGray(gray: Int)

    fun addText(align: Int, text: String)

    fun addBarCode(align: Int, barcode: String)

    fun addQrCode(align: Int, imageHeight: Int, qrCode: String)

    fun addImage(align: Int, bitmap: Bitmap)

    @Deprecated("Recomendamos usar a função addImageBitmap")
    fun addImage(align: Int, bytes: ByteArray)

    fun defineFontFormat(fontFormat: Int)

    fun init()

    fun print(userId: Int, callback: IPrinterCallback)

    fun printAndRemovePaper(userId: Int, callback: IPrinterCallback)
}
