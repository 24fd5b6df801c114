/*
 * Gives test buttons for the protocol's snapshot commands and rebuilds a snapshot that is read in
 * chunks into an image. The "snapsAcquired" event sizes buffSnap from dimensionSnap[0]. Each later
 * UShort event reports a chunk just read: its bytes are copied into buffSnap at byteRead, and then
 * the next chunk of at most 234 bytes is requested. When byteRead reaches the snapshot size, the
 * buffer is decoded as a bitmap and shown.
 */
package com.fensaro.innova

import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fensaro.innova.databinding.ActivityDebugBinding
import com.fensaro.innova.protocol.utils.NumericFunction
import com.fensaro.innova.utils.Global
import java.util.Observable
import java.util.Observer

class DebugActivity : AppCompatActivity(), Observer {
    private lateinit var binding: ActivityDebugBinding
    /**
     * Bytes of the current snapshot gathered so far. It is also the write offset into buffSnap,
     * and it goes back to 0 when a read completes.
     */
    var byteRead = 0u
    var requestedSnap = 0u
    var buffSnap = ByteArray(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDebugBinding.inflate(layoutInflater)
        setContentView(binding.root)

        Global.contextDebug = this
        Global.debugActivity = this
    }

    override fun onResume() {
        super.onResume()

        Global.listDebug = binding.listDebug

        // Added here and removed in onPause, so protocol events reach this screen only while it is
        // resumed.
        Global.protocol!!.addObserver(this)

        binding.button.setOnClickListener{
            Global.protocol!!.requestSnap()
        }

        binding.button2.setOnClickListener{
            Global.protocol!!.stateSnap()
        }

        binding.button3.setOnClickListener{
            Global.protocol!!.readSnap(0u, 0u, 234u)
        }

        binding.button4.setOnClickListener{
            Global.protocol!!.deleteSnap(0u)
        }

        binding.button5.setOnClickListener{
            Global.protocol!!.deleteAllSnaps()
        }

        binding.button6.setOnClickListener{
            Global.protocol!!.readSnapBig(0u, 0u, Global.protocol!!.dimensionSnap[0])
        }
    }

    override fun onPause() {
        super.onPause()
        Global.protocol!!.deleteObserver(this)
    }

    override fun update(obs: Observable?, arg: Any?) {
        if(arg is UShort) {
            Thread {
                // Copies from offset 4 of the protocol's receive buffer into buffSnap at the
                // current byteRead offset.
                NumericFunction.constrainedCopy(Global.protocol!!.bufferSnap, 4, buffSnap, byteRead.toInt(), Global.protocol!!.bufferSnap.size - 10)
                    byteRead += arg.toUInt()

                    // Worked example with a 500-byte snapshot, if each event reports the full
                    // requested count: reads of 234 and 234 leave 32 bytes, so the last request
                    // asks for 32 at offset 468. The next event then reaches 500 and decodes the
                    // image.
                    if((byteRead) < Global.protocol!!.dimensionSnap[0]) {
                        if((Global.protocol!!.dimensionSnap[0]-byteRead) < 234u)
                            Global.protocol!!.readSnap(0u, byteRead, (Global.protocol!!.dimensionSnap[0]-byteRead))
                        else Global.protocol!!.readSnap(0u, byteRead, 234u)
                    }
                    else {
                        byteRead = 0u
                        runOnUiThread{
                            Toast.makeText(this@DebugActivity, "Lettura completata", Toast.LENGTH_SHORT).show()

                            val bitmap = BitmapFactory.decodeByteArray(buffSnap, 0, buffSnap.size)
                            val imageView = ImageView(/* context = */ this@DebugActivity)
                            imageView.setImageBitmap(bitmap)
                            binding.imageViewSnapDebug.setImageDrawable(imageView.drawable)
                        }
                    }
            }.start()
        }

        if(arg=="snapsAcquired"){
            // buffSnap must be sized by this event before any chunk arrives, because each chunk is
            // copied into it at byteRead.
            buffSnap = ByteArray(Global.protocol!!.dimensionSnap[0].toInt())
        }
    }
}
