/*
 * Shows a full-screen dialog that collects an access code and sends it through the shared protocol
 * object. The field gets a red border and the confirm button turns grey unless the text has 4 to 8
 * characters. Confirming registers the dialog as an observer of the protocol, and update then
 * reacts to the events it reports. "codeSent" starts a one-second timer that clears the field and
 * shows a wrong-code alert unless "codeAccepted" interrupts it first. Acceptance saves the code,
 * registers, closes the dialog and opens SensoreActivity. myContext must be an Activity, since
 * every UI update casts it to one.
 */
package com.fensaro.innova.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Window
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

import com.fensaro.bleconfigurator.Global
import com.fensaro.innova.R
import com.fensaro.innova.SensoreActivity
import com.fensaro.innova.databinding.DialogCodeBinding
import com.fensaro.innova.utils.EventDispatcher
import com.fensaro.innova.utils.convertStringToCode

import java.io.IOException
import java.io.OutputStreamWriter
import java.util.Observable
import java.util.Observer

import org.json.JSONObject

class DialogCode(private val myContext: Context) : Dialog(myContext, R.style.Theme_AppCompat_DayNight), Observer {

    /**
     * Inflated at construction so that init can set it as the content view.
     */
    private val binding: DialogCodeBinding = DialogCodeBinding.inflate(layoutInflater, null, false)
    private var threadCodeError : Thread? = null
    /**
     * Tracks whether the current text is out of range; the confirm click reads it instead of
     * checking the text again.
     */
    private var wrongCode : Boolean = false

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
    }

    override fun onStart() {
        super.onStart()
        checkDarkMode()
        setListeners()
        // The text watcher only fires on edits, so the current text is checked here too; on first
        // show the field is empty, so length 0 marks it invalid and the button grey.
        if (binding.editTextCode.text.toString().length < 4 || binding.editTextCode.text.toString().length > 8) {
            wrongCode = true
            (myContext as Activity).runOnUiThread {
                binding.editTextCode.background = AppCompatResources.getDrawable(myContext, R.drawable.custom_border_edit_red)
                binding.buttonConfirmCode.setBackgroundColor(ContextCompat.getColor(myContext, R.color.grey))
            }
        } else {
            wrongCode = false
            (myContext as Activity).runOnUiThread {
                binding.editTextCode.background = AppCompatResources.getDrawable(myContext, R.drawable.custom_border_edit)
                binding.buttonConfirmCode.setBackgroundColor(ContextCompat.getColor(myContext, R.color.blue))
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Global.dialogIsShowing = false
        com.fensaro.innova.utils.Global.clicked = false
        EventDispatcher.sendEvent("closeDialog")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        com.fensaro.innova.utils.Global.clicked = false
        // Removes every observer of the protocol, not only this dialog.
        com.fensaro.innova.utils.Global.protocol?.deleteObservers()
    }

    private fun checkDarkMode() {
        // Masking keeps only the night-mode bits of uiMode, so other UI mode flags do not affect
        // the comparison.
        val nightModeFlags = myContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            setBackDark(true)
        } else {
            setBackDark(false)
        }
    }

    private fun setBackDark(isDark: Boolean) {
        (myContext as Activity).runOnUiThread {
            if (isDark) {
                binding.cardViewCloseCodeDialog.setCardBackgroundColor(ContextCompat.getColor(myContext, R.color.greyDarkNight))
            } else {
                binding.cardViewCloseCodeDialog.setCardBackgroundColor(ContextCompat.getColor(myContext, R.color.lightGreyLight))
            }
        }
    }

    private fun setListeners() {
        binding.cardViewCloseCodeDialog.setOnClickListener {
            Global.dialogIsShowing = false
            // Closing through the card also ends the protocol connection and drops its observers
            // before the dialog is cancelled.
            com.fensaro.innova.utils.Global.protocol!!.closeConnection()
            com.fensaro.innova.utils.Global.protocol!!.deleteObservers()
            EventDispatcher.sendEvent("closeDialog")
            this.cancel()
        }
        binding.editTextCode.addTextChangedListener(object : TextWatcher{

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // While typing, as on start, only 4 to 8 characters count as valid.
                if(text!!.length < 4 || text.length > 8){
                    wrongCode = true
                    (myContext as Activity).runOnUiThread {
                        binding.editTextCode.background = AppCompatResources.getDrawable(myContext, R.drawable.custom_border_edit_red)
                        binding.buttonConfirmCode.setBackgroundColor(ContextCompat.getColor(myContext, R.color.grey))
                    }
                } else {
                    wrongCode = false
                    (myContext as Activity).runOnUiThread {
                        binding.editTextCode.background = AppCompatResources.getDrawable(myContext, R.drawable.custom_border_edit)
                        binding.buttonConfirmCode.setBackgroundColor(ContextCompat.getColor(myContext, R.color.blue))
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        binding.buttonConfirmCode.setOnClickListener {
            // java.util.Observable ignores an observer that is already registered, so repeated
            // clicks do not produce duplicate update calls.
            com.fensaro.innova.utils.Global.protocol!!.addObserver(this)

            if(!wrongCode){
                // The code is only sent when wrongCode is false, meaning the text has 4 to 8
                // characters.
                val code = convertStringToCode(binding.editTextCode.text.toString())
                com.fensaro.innova.utils.Global.protocol!!.sendCode(code.toUInt())
            }else{
                (myContext as Activity).runOnUiThread {
                    Toast.makeText(myContext, myContext.getString(R.string.inserire_codice_valido), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun writeCode(data: String) {
        try {
            // MODE_PRIVATE replaces any earlier file, so it holds only the last accepted code,
            // written as a JSON object such as {"code":"1234"} for input 1234.
            val outputStreamWriter = OutputStreamWriter(myContext.openFileOutput("config.csi", Context.MODE_PRIVATE))
            val json = JSONObject()
            json.put("code", data)
            outputStreamWriter.write(json.toString())
            outputStreamWriter.close()
        } catch (e: IOException) {
            Log.e("Exception", "File write failed: $e")
        } catch (e: Exception) {
            Log.e("Exception", e.toString())
        }
    }

    private fun startThread(){
        // Interrupting any earlier timer first means only the most recent send can raise the
        // wrong-code alert.
        stopThread()
        // If "codeAccepted" has not arrived within one second after "codeSent", the code counts as
        // wrong. An interrupt during the sleep throws, the empty catch swallows it, and nothing is
        // shown.
        threadCodeError = Thread{
            try{
                Thread.sleep(1000)
                (myContext as Activity).runOnUiThread {
                    binding.editTextCode.setText("")
                    showAlertDialogButtonClicked()
                }
            }catch (_:Exception){
            }
        }
        threadCodeError!!.start()
    }

    fun showAlertDialogButtonClicked() {

        // Create an alert builder
        val builder = AlertDialog.Builder(myContext)
        // The title and message are fixed strings, and OK has no listener, so it only dismisses
        // the alert.
        builder.setTitle("Attenzione")
        builder.setMessage("Codice errato")

        // add a button
        builder.setPositiveButton("OK", null)

        // create and show the alert dialog
        val dialog = builder.create()
        dialog.show()
    }

    private fun stopThread(){
        if(threadCodeError != null){
            // An interrupt only stops the timer while it is still sleeping; once the sleep has
            // ended, the alert has already been posted to the UI thread.
            threadCodeError!!.interrupt()
        }
    }

    override fun update(obs: Observable?, arg: Any?) {
        // The timer is stopped first so no wrong-code alert follows acceptance. The code is saved
        // while the field still holds it, before the dialog is cancelled and the activity is
        // started.
        if(arg == "codeAccepted"){
            stopThread()
            writeCode(binding.editTextCode.text.toString())
            com.fensaro.innova.utils.Global.protocol!!.register()
            this.cancel()
            ContextCompat.startActivity(myContext, Intent(myContext, SensoreActivity::class.java), null)
        } else if(arg == "codeSent"){
            // Each "codeSent" restarts the one-second window, measured from this event and not
            // from the button click.
            startThread()
        }
    }
}
