/*
 * Downloads up to six snapshots from the device protocol in chunks, shows each in a grid, shows
 * the selected one full size, and can save it to the gallery. While resumed, the activity observes
 * Global.protocol and Dispatcher. A "snapsAcquired" notice starts downloadLoop, which picks the
 * next slot with a non-zero size and requests its first chunk. Each UShort notice appends the
 * received bytes to buffSnap and asks for the next chunk of at most 234 bytes until the slot's
 * size is reached; then the image is decoded, added to the grid and the next slot begins. The
 * download state fields are written from worker threads and from the UI thread.
 */
package com.fensaro.innova

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.fensaro.innova.databinding.ActivityTestSnapBinding
import com.fensaro.innova.protocol.utils.NumericFunction
import com.fensaro.innova.utils.Dispatcher
import com.fensaro.innova.utils.Global
import com.fensaro.innova.utils.LoadingDialog
import com.fensaro.innova.utils.SnapElement
import com.fensaro.innova.utils.hasPermission
import com.fensaro.innova.utils.requestPermission

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Observable
import java.util.Observer

class TestSnapActivity : AppCompatActivity(), Observer {

    private lateinit var binding: ActivityTestSnapBinding
    private lateinit var dialogLoading: LoadingDialog
    /**
     * Number of bytes of the current snapshot already placed in buffSnap; it is also the offset
     * for the next read request and goes back to 0 once the snapshot is complete.
     */
    var byteRead: UInt = 0u
    /**
     * Slot index of the snapshot being downloaded; it is set by downloadLoop and incremented after
     * the finished image is added to the grid.
     */
    var requestedSnap: UInt = 0u
    /**
     * Next slot index for downloadLoop to scan; a "snapsAcquired" notice resets it to 0.
     */
    var requestingSnap: Int = 0
    var width: Int = 0

    private val REQUEST_READ_MEMORY = 202
    private val REQUEST_WRITE_MEMORY = 203

    var buffSnap = byteArrayOf()

    /**
     * One entry per snapshot slot; a non-null drawable marks a slot as already decoded and shown,
     * so downloadLoop skips it.
     */
    private var snapList = arrayOfNulls<Drawable>(6)

    //region ACTIVITY LIFECYCLE
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTestSnapBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // Calculate the width of the imageView (px)
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Four margins span three columns; for example, with 1080 px and a size16 of 48 px, the
        // width is (1080 - 192) / 3 = 296 px.
        val marginCount = 4
        width =
            ((displayMetrics.widthPixels) - (resources.getDimension(R.dimen.size16).toInt() * marginCount)) / 3

        dialogLoading = LoadingDialog(this, "Aggiornamento snapshot...")
    }

    override fun onResume() {
        super.onResume()
        // Registered here and removed in onPause, so notices only arrive while the screen is in
        // the foreground.
        Global.protocol!!.addObserver(this)
        Dispatcher.addObserver(this)
        checkDarkMode()
        setListeners()
        // Called after registering so the response to the state request is observed.
        Global.protocol!!.stateSnap()
    }

    private fun checkDarkMode() {
        val nightModeFlags: Int = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        when (nightModeFlags) {
            Configuration.UI_MODE_NIGHT_YES -> setBackDark(true)
            else -> setBackDark(false)
        }
    }

    private fun setBackDark(isDark: Boolean) {
        if (isDark) {
            runOnUiThread {
                binding.cardViewRequestSnap.setCardBackgroundColor(getColor(R.color.greyDarkNight))
                binding.cardViewDeleteAllSnaps.setCardBackgroundColor(getColor(R.color.greyDarkNight))
                binding.cardViewSaveSelectedSnap.setCardBackgroundColor(getColor(R.color.greyDarkNight))
            }
        } else {
            runOnUiThread {
                binding.cardViewRequestSnap.setCardBackgroundColor(getColor(R.color.lightGreyLight))
                binding.cardViewDeleteAllSnaps.setCardBackgroundColor(getColor(R.color.lightGreyLight))
                binding.cardViewSaveSelectedSnap.setCardBackgroundColor(getColor(R.color.lightGreyLight))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Global.protocol!!.deleteObserver(this)
        Dispatcher.deleteObserver(this)
    }

    override fun onStop() {
        super.onStop()
        // Clearing the grid and snapList makes downloadLoop fetch every slot again after the next
        // resume.
        binding.gridSnap.removeAllViews()
        snapList = arrayOfNulls(6)
        byteRead = 0u
    }


    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    //endregion

    //region LISTENERS
    private fun setListeners() {
        binding.cardViewRequestSnap.setOnClickListener {
            Global.protocol!!.requestSnap()
        }

        binding.cardViewDeleteAllSnaps.setOnClickListener {
            // Local download state is reset to match the emptied device, so later notices start
            // from slot 0 with an empty buffer.
            Global.protocol!!.deleteAllSnaps()
            binding.gridSnap.removeAllViews()
            byteRead = 0u
            requestedSnap = 0u
            requestingSnap = 0
            snapList = arrayOfNulls(6)
            buffSnap = byteArrayOf()
            snapList = arrayOfNulls(6)
            binding.imageViewFullSnap.setImageDrawable(getDrawable(R.drawable.custom_back_empty))
        }

        binding.cardViewSaveSelectedSnap.setOnClickListener {
            // Only the read permission is checked here; the write request follows in
            // onRequestPermissionsResult, and saving needs another tap.
            if (!hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermission(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    REQUEST_READ_MEMORY
                )
            } else {
                saveImage()
            }
        }
    }

    private fun saveImage() {
        // A value of 0 is treated as no snapshot available.
        if(requestedSnap > 0u){
            try {
                binding.imageViewFullSnap.isDrawingCacheEnabled = true
                // The bitmap comes from the image view's drawing cache, so what gets saved is the
                // view's rendered content.
                val bitmap: Bitmap = binding.imageViewFullSnap.getDrawingCache()

                // The day-month-year_hour-minute-second timestamp is used as both the title and
                // the description of the gallery entry.
                val saveTime = SimpleDateFormat("ddMMyyyy_HHmmss").format(Date())
                MediaStore.Images.Media.insertImage(contentResolver, bitmap, saveTime, saveTime)
                runOnUiThread {
                    Toast.makeText(
                        this@TestSnapActivity, "Snapshot salvato in galleria", Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                runOnUiThread {
                    Toast.makeText(
                        this@TestSnapActivity, "Impossibile salvare lo snapshot", Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } else {
            runOnUiThread {
                Toast.makeText(this@TestSnapActivity, "Nessuno snapshot presente", Toast.LENGTH_SHORT).show()
            }
        }
    }
    //endregion

    override fun update(obs: Observable?, arg: Any?) {
        // A UShort notice carries the length of the chunk just received in
        // Global.protocol.bufferSnap.
        if (arg is UShort) {
            Thread {
                // Copies from offset 4 of bufferSnap into buffSnap at offset byteRead, with a
                // length of bufferSnap.size - 10.
                NumericFunction.constrainedCopy(
                    Global.protocol!!.bufferSnap,
                    4,
                    buffSnap,
                    byteRead.toInt(),
                    Global.protocol!!.bufferSnap.size - 10
                )
                byteRead += arg.toUInt()
                if (byteRead < Global.protocol!!.dimensionSnap[requestedSnap.toInt()]) {
                    // For a 500-byte snapshot: after 234 bytes, 266 remain, so another 234 are
                    // requested; after 468, 32 remain (below 234), so only 32 are requested; at
                    // 500 the image is complete.
                    if (Global.protocol!!.dimensionSnap[requestedSnap.toInt()] - byteRead < 234u) {
                        Global.protocol!!.readSnap(
                            requestedSnap,
                            byteRead,
                            Global.protocol!!.dimensionSnap[requestedSnap.toInt()] - byteRead
                        )
                    } else {
                        Global.protocol!!.readSnap(requestedSnap, byteRead, 234u)
                    }
                } else {
                    // Reset before decoding so the next snapshot starts reading at offset 0.
                    byteRead = 0u
                    val im = ImageView(this@TestSnapActivity)
                    im.setImageBitmap(
                        BitmapFactory.decodeByteArray(
                            buffSnap,
                            0,
                            buffSnap.size
                        )
                    )
                    // Storing the drawable marks this slot done, so later scans in downloadLoop
                    // skip it.
                    snapList[requestedSnap.toInt()] = im.drawable
                    runOnUiThread {
                        binding.gridSnap.addView(
                            SnapElement(
                                this@TestSnapActivity,
                                snapList[requestedSnap.toInt()]!!,
                                requestedSnap,
                                width
                            ),
                            if (binding.gridSnap.childCount == 0) 0 else (binding.gridSnap.childCount - 1)
                        )
                        dialogLoading.dismissDialog()
                        // downloadLoop continues from requestingSnap, which was already moved past
                        // this slot.
                        requestedSnap++
                        downloadLoop()
                    }
                }
            }.start()
        }
        // String notices drive the flow: a new capture triggers a fresh state query, an acquired
        // list starts downloading from slot 0, and a selection shows Global.selectedSnap full
        // size.
        if (arg == "snapRequested" ) {
            Global.protocol!!.stateSnap()
        } else if (arg == "snapsAcquired"){
            requestingSnap = 0
            downloadLoop()
        }
        else if(arg == "selectedSnap"){
            runOnUiThread {
                binding.imageViewFullSnap.setImageDrawable(Global.selectedSnap)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The write permission is requested after the read request returns, whatever the read
        // result was.
        if (requestCode == REQUEST_READ_MEMORY) {
            requestPermission(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                REQUEST_WRITE_MEMORY
            )
        }
    }

    private fun downloadLoop() {
        Thread {
            // Skip the empty slots and those already shown; stop once every snapshot slot has been handled
            while (requestingSnap < snapList.size && (snapList[requestingSnap] != null || Global.protocol!!.dimensionSnap[requestingSnap] == 0u)) requestingSnap++
            if (requestingSnap < snapList.size) {
                // This slot becomes the target of the UShort notices in update.
                requestedSnap = requestingSnap.toUInt()
                // The buffer is sized exactly to the reported snapshot size, so the chunk offsets
                // in update stay within it.
                buffSnap = ByteArray(Global.protocol!!.dimensionSnap[requestingSnap].toInt())
                requestingSnap++
                dialogLoading.startLoadingDialog()
                // Only the first chunk uses readSnapBig; update requests each later chunk with
                // readSnap.
                Global.protocol!!.readSnapBig(requestedSnap, 0u, 234u)
            }
        }.start()
    }

}
