/*
 * Runs as a bound service that renders PDF page previews to files for remote clients through an
 * IPdfRenderer stub. initialize sets up the shared InputStreamFactory for a document path and key,
 * getPageBitmap renders one page through a PreviewGenerator, and onDestroy releases that factory.
 */
package com.ralvavan.dp.reader.services.rendering

import android.app.Service
import android.content.Intent
import android.graphics.Point
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import com.ralvavan.dp.reader.layoutelements.pdf.PreviewGenerator
import com.ralvavan.utils.crypto.InputStreamFactory

class PdfRendererService : Service() {

    internal var _previewGenerator : PreviewGenerator = PreviewGenerator()

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the factory obtained in initialize once the service is torn down.
        InputStreamFactory.release()
    }

    protected var myRemoteServiceStub : IPdfRenderer.Stub = object : IPdfRenderer.Stub() {

        @Throws(RemoteException::class)
        override fun getPageBitmap(pdfPath: String, outputPath : String, pageIndex: Int, w: Int, h: Int) {
            val start = System.currentTimeMillis()
            // The requested size travels as a Point of width w and height h; the image goes to
            // outputPath and nothing is returned to the caller.
            _previewGenerator.renderPreview(pdfPath, outputPath, pageIndex, Point(w, h))
            val timeElapsed = (System.currentTimeMillis() - start)
            Log.e("Debug", "Rendered in: $timeElapsed ms")
        }

        @Throws(RemoteException::class)
        override fun initialize(key: String, documentPath: String) {
            // The returned instance is discarded, so the call is made only for its effect.
            InputStreamFactory.getInstance(documentPath, key)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        // Every binding client receives this same stub object.
        return myRemoteServiceStub
    }
}
