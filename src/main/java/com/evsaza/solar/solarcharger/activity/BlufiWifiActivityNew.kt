/*
 * Provisions a Wi-Fi network onto a BLE device through the Espressif BluFi protocol. The user
 * enters or picks an SSID and password and confirms. The activity then scans for a BLE device
 * whose name contains BLUFI_PREFIX, opens GATT and checks the BluFi service and characteristics.
 * It may request a larger MTU, then builds a BlufiClient and sends station-mode parameters. Each
 * step hands off through mHandler messages on the main thread, and success is judged from the
 * device's status report. mGatt, mBlufiClient, mParams and progressDialog carry the shared state.
 * A separate RxJava Wi-Fi scan fills the SSID autocomplete list and a chooser dialog.
 */
package com.evsaza.solar.solarcharger.activity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import blufi.espressif.BlufiCallback
import blufi.espressif.BlufiClient
import blufi.espressif.params.BlufiConfigureParams
import blufi.espressif.params.BlufiParameter
import blufi.espressif.response.BlufiStatusResponse
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.evsaza.solar.solarcharger.R
import com.evsaza.solar.solarcharger.common.UserData
import com.evsaza.solar.solarcharger.config.BlufiConstants
import com.evsaza.solar.solarcharger.dialog.CustomDialog
import com.evsaza.solar.solarcharger.dialog.ProgressbarDialog
import com.evsaza.solar.solarcharger.utils.EdgeCompatBridge
import com.evsaza.solar.solarcharger.utils.SdkUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.util.LinkedList
import java.util.Locale

/**
 * Most fields are nullable and are set in onCreate or initView, then used with !!, so they must
 * not be touched before onCreate has run initView.
 */
class BlufiWifiActivityNew : AppCompatActivity() {
    private var mDevice: BluetoothDevice? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so every case below runs on the UI thread even when a Bluetooth callback
     * posted it. A pending MSG_SCAN_TIMEOUT also acts as the "scan still open" flag that
     * mBleCallback checks.
     */
    var mHandler : Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what) {
                MSG_SHOW_PROGRESSBAR ->         showProgressbarDialog(false)
                MSG_DISMISS_PROGRESSBAR ->      dissMissProgressbarDialog()
                // Fires 10 s after scan() starts if no matching device was found. It stops the
                // scan and re-enables the connect button so the user can retry.
                MSG_SCAN_TIMEOUT ->{
                    mBluetoothAdapter!!.stopLeScan(mBleCallback)
                    Toast.makeText(this@BlufiWifiActivityNew,"Device Not found",Toast.LENGTH_LONG).show()
                    dissMissProgressbarDialog()
                    btn_connect!!.setEnabled(true)
                }
                MSG_BLE_CONNECT ->{
                    // Removing the timeout also makes mBleCallback ignore any later matches,
                    // because it only accepts a device while this message is pending.
                    removeMessages(MSG_SCAN_TIMEOUT)
                    connectGatt()
                }

                // Reached either straight after service discovery or from onMtuChanged. It sends
                // the mParams built in configure() and arms a 5 s error timer, which
                // onConfigureResult replaces with a 15 s timer once the parameters are delivered.
                MSG_SMART_LINK ->{
                    Toast.makeText(this@BlufiWifiActivityNew , "Bluetooth Connected",Toast.LENGTH_SHORT).show()
                    mBlufiClient!!.configure(mParams)
                    sendEmptyMessageDelayed(MSG_LINK_ERROR,5000)
                }

                // Runs when a link timer expires or when GATT drops while the progress dialog
                // shows. It tears down the BluFi client and GATT and lets the user try again.
                MSG_LINK_ERROR ->{
                    dissMissProgressbarDialog()
                    Toast.makeText(this@BlufiWifiActivityNew,"Link Error, please Reboot the device and Try again",Toast.LENGTH_LONG).show()
                    disconnectBT()
                    btn_connect!!.setEnabled(true)

                }

                MSG_LINK_SUCCESS ->{
                    dissMissProgressbarDialog()
                    // Clears every pending message, including any MSG_LINK_ERROR timer, so an
                    // error toast cannot follow the success.
                    removeCallbacksAndMessages(null)
                    Toast.makeText(this@BlufiWifiActivityNew,"Device Link Successfully",Toast.LENGTH_LONG).show()
                    // Stores the password under this SSID so that initWifiSsid and the chooser
                    // dialog can prefill it next time.
                    UserData.getInstance().saveWifiPassword(this@BlufiWifiActivityNew,mStationSsidET!!.text.toString(),et_password!!.text.toString())
                    finish()
                }
                MSG_PASSWORD_ERROR ->{
                    dissMissProgressbarDialog()
                    Toast.makeText(this@BlufiWifiActivityNew,"Password Error",Toast.LENGTH_LONG).show()
                    // Only re-enables the button; the BLE link is left as it is.
                    btn_connect!!.setEnabled(true)
                }
                STOP_SCAN ->{
                    // Stops the LE scan started in scan(); mBluetoothAdapter was assigned in
                    // configure() before the scan began.
                    mBluetoothAdapter!!.stopLeScan(mBleCallback)
                }
            }
        }
    }

    companion object {
        val TAG: String = "BlufiWifiActivityNew"
        /**
         * Message codes for mHandler; each value is distinct so that removeMessages and
         * hasMessages act on one step only.
         */
        const val MSG_SHOW_PROGRESSBAR: Int = 0
        const val MSG_DISMISS_PROGRESSBAR: Int = 1
        const val MSG_SCAN_TIMEOUT: Int = 2
        const val MSG_BLE_CONNECT: Int = 3
        const val MSG_SMART_LINK: Int = 4
        const val MSG_LINK_SUCCESS: Int = 5
        const val MSG_PASSWORD_ERROR: Int = 6
        const val MSG_LINK_ERROR: Int = 7
        /**
         * Matched with contains, not startsWith, so the prefix may appear anywhere in the
         * advertised device name.
         */
        const val BLUFI_PREFIX: String = "ProVistaBluFi"
        const val STOP_SCAN: Int = 88;
        /**
         * Strict bounds in MHz, as WifiInfo reports frequency: 5180 returns true, 2412 returns
         * false, and 4900 or 5900 themselves return false.
         */
        fun is5GHz(frequency: Int): Boolean {
            return frequency > 4900 && frequency < 5900
        }
    }

    private var mAutoCompleteSSIDAdapter : ArrayAdapter<String>? = null
    private var isChecked: Boolean = false
    private var progressDialog : ProgressbarDialog? = null
    private var mGatt : BluetoothGatt?= null
    /**
     * Set while a Wi-Fi scan is running so that repeated taps on the scan row do not start
     * overlapping scans.
     */
    private var mScanning : Boolean = false
    /**
     * Written by GattCallback on each connection state change and read there to decide whether to
     * post MSG_LINK_ERROR.
     */
    private var mConnected : Boolean = false
    private var mCofirmDialog : CustomDialog?= null
    private var mStationSsidET: AutoCompleteTextView? = null
    private var et_password: EditText? = null
    private var mWifiManager: WifiManager?= null
    /**
     * Holds the scan results with duplicate SSIDs removed; it backs the chooser dialog and the
     * autocomplete names.
     */
    private var mWifiList : MutableList<ScanResult>? = null
    /**
     * This list object is the adapter's backing list, so updateWifi clears it and fills it again
     * in place rather than replacing it.
     */
    internal var mAutoCompleteSSIDs : MutableList<String>? = null
    private var rl_wifiscan : RelativeLayout? = null
    private var rl_showpassword : RelativeLayout? = null
    private var btn_connect : Button? = null
    private var mBlufiClient: BlufiClient? = null
    /**
     * Built in configure() and read later when MSG_SMART_LINK arrives, after the BLE connection is
     * ready.
     */
    private var mParams: BlufiConfigureParams? = null

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the activity starts. Every denial path ends in showTip, which either asks again or finishes
     * the activity.
     */
    private val requestMultiplePermissions = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        if (permissions.entries.all { it.value }) {
            // 权限已全部获取
            LogUtils.i("权限获取成功")
        } else {
            // 处理权限拒绝情况
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.BLUETOOTH_SCAN) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.BLUETOOTH_CONNECT)) {
                    showTip()
                } else {
                    showTip()
                }
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    showTip()
                } else {
                    showTip()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EdgeCompatBridge.enableEdge(this)
        setContentView(R.layout.activity_bluefi_wifi)
        // The Wi-Fi manager and both lists are created before initView, because initView builds
        // the adapter over mAutoCompleteSSIDs and initWifiSsid reads mWifiManager.
        mWifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        mWifiList = ArrayList()
        mAutoCompleteSSIDs = LinkedList<String>()
        initView()
        checkOrRequestPermission()
    }

    /**
     * The dialog cannot be cancelled, so the user must pick either Confirm, which asks for the
     * permissions again, or Cancel, which closes the activity.
     */
    private fun showTip() {
        mCofirmDialog = CustomDialog.Builder(this)
            .setTitle("Warm Reminder")
            .setMessage("Please grant permission, otherwise it cannot be used normally")
            .setConfrimButton("confirm", { di, i ->
                di.dismiss()
                checkOrRequestPermission()
            })
            .setCancelButton("Cancel", { di, i ->
                di.dismiss()
                finish()
            })
            .create()

        mCofirmDialog!!.setCancelable(false)
        if (mCofirmDialog != null){
            mCofirmDialog!!.show()
        }
    }

    /**
     * On Android 12 and above, the runtime Bluetooth scan and connect permissions are requested
     * together with location. Below that, only location is requested, since LE scanning there
     * depends on it. Nothing is launched when everything is already granted.
     */
    private fun checkOrRequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!PermissionUtils.isGranted(android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT,
                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                requestMultiplePermissions.launch(arrayOf(
                    android.Manifest.permission.BLUETOOTH_SCAN,
                    android.Manifest.permission.BLUETOOTH_CONNECT,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                ))
            }
        } else {
            if (!PermissionUtils.isGranted(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                requestMultiplePermissions.launch(arrayOf(
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                ))
            }
        }
    }



    /**
     * Asks the device to close the BluFi link, then closes the client locally. Setting it to null
     * makes the later mBlufiClient?. forwards in GattCallback drop any late events. The GATT is
     * disconnected and closed but the field keeps its reference until connectGatt replaces it.
     */
    fun disconnectBT(){
        if (mBlufiClient != null) {
            mBlufiClient!!.requestCloseConnection()
            mBlufiClient!!.close()
            mBlufiClient = null
        }

        if (mGatt != null) {
            mGatt!!.disconnect()
            mGatt!!.close()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending timeouts are removed first so that none of them runs against a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null)
        mBluetoothAdapter?.stopLeScan(mBleCallback)
        disconnectBT()
    }


    private fun initView() {
        mStationSsidET = findViewById(R.id.et_WifiSsid)
        et_password = findViewById(R.id.et_password)
        rl_wifiscan = findViewById(R.id.rl_WifiScan)
        rl_showpassword = findViewById(R.id.rl_showPassword)
        btn_connect = findViewById(R.id.btn_connect)
        progressDialog = ProgressbarDialog.createDialog(this)
        // The password starts hidden; the show-password row flips isChecked and switches between
        // the hidden and the visible password input types.
        et_password!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD


        rl_showpassword!!.setOnClickListener(View.OnClickListener {
            isChecked = !isChecked
            if (isChecked){
                et_password!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }else{
                et_password!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            // Puts the cursor back at the end of the text after the input type changes.
            et_password!!.setSelection(et_password!!.text.length)
        })

        initWifiSsid()

        btn_connect!!.setOnClickListener(View.OnClickListener {
            initDialog()
        })

        rl_wifiscan!!.setOnClickListener(View.OnClickListener {
            scanWifi()
        })
        // The adapter wraps mAutoCompleteSSIDs itself, so calling notifyDataSetChanged after an
        // in-place update refreshes the suggestions.
        mAutoCompleteSSIDAdapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, mAutoCompleteSSIDs ?: LinkedList())
        mStationSsidET!!.setAdapter(mAutoCompleteSSIDAdapter);

    }

    /**
     * configure() runs only when the user presses Confirm; Cancel just closes the dialog.
     */
    fun initDialog(){
        var dialog = CustomDialog.Builder(this)
            .setTitle("Reminder")
            .setMessage("Please CLOSE to Device")
            .setConfrimButton("Confirm", { di, i ->
                configure()
                di.dismiss()
            }).setCancelButton("Cancel", { di, i ->
                di.dismiss()
            })
            .create()

        dialog.show()
    }

    /**
     * The legacy scan callback may run off the main thread, so its work is moved to the UI thread,
     * where the timeout check and the mDevice write cannot race mHandler. Only the first named
     * match that arrives while MSG_SCAN_TIMEOUT is pending is taken: removing that message makes
     * the check false for every later result, even before STOP_SCAN takes effect.
     */
    private  val mBleCallback = BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
        this@BlufiWifiActivityNew.runOnUiThread(Runnable {
            if (device == null || device.getName() == null) {
                return@Runnable
            }

            val name = device.getName()
            if (name.contains(BLUFI_PREFIX) && mHandler.hasMessages(MSG_SCAN_TIMEOUT)) {
                Log.i(TAG, "Get BLE Device $BLUFI_PREFIX");
                mDevice = device
                mHandler.removeMessages(MSG_SCAN_TIMEOUT)
                mHandler.sendEmptyMessage(STOP_SCAN)
                mHandler.sendEmptyMessage(MSG_BLE_CONNECT)
            }
        })
    }


    /**
     * The Back key dismisses the dialog and finishes the activity even when the dialog was made
     * non-cancelable. The key listener is set again on each show.
     */
    fun showProgressbarDialog(b: Boolean) {
        if (progressDialog!=null){
            progressDialog!!.setCancelable(b)
            progressDialog!!.show()
            progressDialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(di: DialogInterface?, i: Int, event: KeyEvent?): Boolean {
                    if (i == KeyEvent.KEYCODE_BACK){
                        if (progressDialog!=null){
                            progressDialog!!.dismiss()
                            finish()
                        }
                        return true;
                    }else{
                        return false;
                    }
                }
            })
        }
    }


    fun dissMissProgressbarDialog() {
        if (progressDialog!=null){
            if (progressDialog!!.isShowing){
                progressDialog!!.dismiss()
            }
        }
    }

    /**
     * Checks run in order: empty SSID, empty password, parameter build, then whether Bluetooth is
     * on. The progress dialog is requested before the later checks, so each of those failure paths
     * posts a dismiss. The connect button stays disabled until a timeout or error re-enables it,
     * or until success finishes the activity.
     */
    private fun configure() {
        if (mStationSsidET!!.getText().length==0){
            Toast.makeText(this,"Please input WIFI SSID",Toast.LENGTH_LONG).show()
            return
        }

        if (et_password!!.getText().length==0){
            Toast.makeText(this,"Please input Password",Toast.LENGTH_LONG).show()
            return
        }
        mHandler.sendEmptyMessage(MSG_SHOW_PROGRESSBAR)
        mParams = checkInfo()

        if (mParams == null) {
            Log.w(TAG, "Generate configure params null")
            mHandler.sendEmptyMessage(MSG_DISMISS_PROGRESSBAR)
            return
        }

        if (!BluetoothAdapter.getDefaultAdapter().isEnabled() ){
            Toast.makeText(this,"Please Enable Bluetooth!",Toast.LENGTH_LONG).show()
            mHandler.sendEmptyMessage(MSG_DISMISS_PROGRESSBAR)
            return
        }

        // Assigned here, before scan(), because mBleCallback's stop and the handler's STOP_SCAN
        // and timeout cases dereference it.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        btn_connect!!.setEnabled(false)
        scan();

    }

    @SuppressLint("MissingPermission")
    private fun scan() {

        Log.d(TAG,"Start scan ble");
        // The timeout is posted before the scan starts because mBleCallback accepts a device only
        // while this message is pending.
        mHandler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, 10000)
        mBluetoothAdapter!!.startLeScan(mBleCallback)

    }


    /**
     * Builds station-mode parameters; it returns null when checkSta does not accept them, and
     * configure() then stops.
     */
    private fun checkInfo(): BlufiConfigureParams? {
        val params = BlufiConfigureParams()
        params.setOpMode(BlufiParameter.OP_MODE_STA)
        if (checkSta(params)) {
            return params
        }
        return null
    }



    private fun checkSta(params: BlufiConfigureParams): Boolean {
        params.setStaSSID(mStationSsidET!!.text.toString())
        params.setStaPassword(et_password!!.text.toString())
        return true
    }

    /**
     * Returns -1 when Wi-Fi is off or there is no connection info; otherwise it returns the
     * current link frequency in MHz.
     */
    private fun getConnectionFrequncy(): Int {
        if (!mWifiManager!!.isWifiEnabled) {
            return -1
        }

        val info = mWifiManager!!.connectionInfo
        if (info == null) {
            return -1
        }

        return info.frequency
    }

    /**
     * Prefills the SSID with the network the phone is on, and fills in any password saved for it.
     */
    private fun initWifiSsid() {

        val connectionSSID = getConnectionSSID()
        if (connectionSSID != null) {
            mStationSsidET!!.setText(connectionSSID)
            et_password!!.setText(UserData.getInstance().getWifiPassword(this,connectionSSID))
        }
    }


    private fun getConnectionSSID(): String? {
        if (!mWifiManager!!.isWifiEnabled) {
            return null
        }

        val info = mWifiManager!!.connectionInfo
        if (info == null) {
            return null
        }

        var ssid = info.ssid
        // WifiInfo wraps UTF-8 SSIDs in double quotes, so "\"Home\"" becomes Home. A lone quote
        // character starts and ends with a quote but is kept unchanged, because only its
        // surrounding pair would be removed.
        if (ssid.startsWith("\"")) {
            if (ssid.endsWith("\"")) {
                if (ssid.length >= 2) {
                    ssid = ssid.substring(1, ssid.length - 1)
                }
            }
        }

        return ssid
    }



    private fun scanWifi() {
        if (!mWifiManager!!.isWifiEnabled()) {
            Toast.makeText(this, "Wifi is disable", Toast.LENGTH_SHORT).show()
            return
        }

        if (mScanning) {
            return
        }

        mScanning = true

        // A local dialog that cannot be cancelled covers the scan; it is separate from the
        // progressDialog field.
        val progressDialog = ProgressDialog(this)
        progressDialog.setCancelable(false)
        progressDialog.setMessage("Scanning wifi...")
        progressDialog.show()

        // Emits the manager once on an io thread. That thread starts a scan, sleeps 1.5 s so
        // results can arrive, and then calls updateWifi. updateWifi queues its main-thread list
        // update during doOnNext, ahead of this doOnComplete. The chooser then reads the refreshed
        // mWifiList, and only then is mScanning cleared.
        Observable.just(mWifiManager)
            .subscribeOn(Schedulers.io())
            .doOnNext({ wifiManager ->
                wifiManager!!.startScan()
                try {
                    Thread.sleep(1500)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                updateWifi()
            })
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete({
                progressDialog.dismiss()
                showWifiListDialog()
                mScanning = false
            }).subscribe()
    }

    /**
     * Drops results with an empty SSID, such as hidden networks, and keeps the first result for
     * each SSID by searching the results already accepted. For example, results A, "", A, B become
     * A, B. The shared lists are then replaced in place on the main thread.
     */
    private fun updateWifi() {
        val correctResults = LinkedList<ScanResult>()
        Observable.fromIterable(mWifiManager!!.scanResults)
            .filter(Predicate<ScanResult>({ scanResult ->
                if (TextUtils.isEmpty(scanResult.SSID)) {
                    return@Predicate false
                }

                // Filter same ssid
                var exists = false
                for (correctResult in correctResults) {
                    if (correctResult.SSID == scanResult.SSID) {
                        exists = true
                        break
                    }
                }
                !exists
            }))
            .doOnNext({ scanResult -> correctResults.add(scanResult) })
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete({
                mWifiList!!.clear()
                mWifiList!!.addAll(correctResults)

                mAutoCompleteSSIDs!!.clear()
                Observable.fromIterable(mWifiList!!)
                    .doOnNext({ scanResult -> mAutoCompleteSSIDs!!.add(scanResult.SSID) })
                    .subscribe()
                mAutoCompleteSSIDAdapter!!.notifyDataSetChanged()
            }).subscribe()
    }


    /**
     * Preselects the entry that equals the current SSID text; a value of -1 means no entry is
     * checked. Picking an entry fills in the SSID and any password saved for it.
     */
    private fun showWifiListDialog() {
        val wifiSize = mWifiList!!.size
        if (wifiSize == 0) {
            Toast.makeText(this, "Found no WIFI", Toast.LENGTH_SHORT).show()
            return
        }

        val currentSSID = mStationSsidET!!.text.toString()
        val wifiArray = arrayOfNulls<String>(wifiSize)
        var checkedIndex = -1
        for (i in 0..wifiSize - 1) {
            val sr = mWifiList!!.get(i)
            wifiArray[i] = sr.SSID

            if (currentSSID == sr.SSID) {
                checkedIndex = i
            }
        }

        AlertDialog.Builder(this)
            .setSingleChoiceItems(wifiArray, checkedIndex,
                { dialog, which ->
                    mStationSsidET!!.setText(wifiArray[which])
                    et_password!!.setText(UserData.getInstance().getWifiPassword(this,wifiArray[which]))
                    dialog.dismiss()
                })
            .show()
    }

    /**
     * Closes any earlier client and GATT first, so the callbacks of an old connection stop feeding
     * the new flow. autoConnect is false, so the connection is direct. From Android M on,
     * TRANSPORT_LE forces an LE link on dual-mode devices.
     */
    private fun connectGatt() {
        if (mBlufiClient != null) {
            mBlufiClient!!.close()
            mBlufiClient = null
        }
        if (mGatt != null) {
            mGatt!!.close()
        }

        val callback = GattCallback()
        mGatt = if (SdkUtil.isAtLeastM()) {
            mDevice!!.connectGatt(this, false, callback, BluetoothDevice.TRANSPORT_LE)
        } else {
            mDevice!!.connectGatt(this, false, callback)
        }
    }

    /**
     * These callbacks run on a Bluetooth binder thread, so all UI work is posted through mHandler.
     */
    private inner class GattCallback : BluetoothGattCallback() {
        fun updateMessage(msg: String) {
            Log.d(TAG,msg)
        }

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            val devAddr = gatt.device.address
            updateMessage(
                String.format(
                    Locale.ENGLISH, "onConnectionStateChange addr=%s, status=%d, newState=%d",
                    devAddr, status, newState
                )
            )

            // A success status with a connected state starts service discovery. A disconnected
            // state, or any non-success status, closes this GATT.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                when (newState) {
                    BluetoothProfile.STATE_CONNECTED -> {
                        gatt.discoverServices()
                        mConnected = true
                        updateMessage(String.format("Connected %s", devAddr))
                    }
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        gatt.close()
                        mConnected = false
                        updateMessage(String.format("Disconnected %s", devAddr))
                    }
                }
            } else {
                gatt.close()
                mConnected = false
                updateMessage(
                    String.format(
                        Locale.ENGLISH, "Disconnect %s, connection error code %d",
                        devAddr, status
                    )
                )
            }
            // The link failed or dropped while the user waits and no link-error timer is set yet
            if (!mConnected && progressDialog!!.isShowing && !mHandler.hasMessages(MSG_LINK_ERROR)) {
                mHandler.sendEmptyMessage(MSG_LINK_ERROR)
            }
        }

        /**
         * The BluFi service and its write and notify characteristics must all be present. If one
         * is missing, the callback disconnects, and the resulting disconnect event posts
         * MSG_LINK_ERROR while the progress dialog shows.
         */
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            updateMessage(String.format(Locale.ENGLISH, "onServicesDiscovered status=%d", status))
            if (status == BluetoothGatt.GATT_SUCCESS) {
                val service = gatt.getService(BlufiConstants.UUID_SERVICE)
                if (service == null) {
                    gatt.disconnect()
                    updateMessage("Discover service failed")
                    return
                }

                val writeCharact = service.getCharacteristic(BlufiConstants.UUID_WRITE_CHARACTERISTIC)
                if (writeCharact == null) {
                    gatt.disconnect()
                    updateMessage("Get write characteristic failed")
                    return
                }

                val notifyCharact = service.getCharacteristic(BlufiConstants.UUID_NOTIFICATION_CHARACTERISTIC)
                if (notifyCharact == null) {
                    gatt.disconnect()
                    updateMessage("Get notification characteristic failed")
                    return
                }

                updateMessage("Discover service and characteristics success")

                // A client from an earlier connection is closed before being replaced below.
                if (mBlufiClient != null) {
                    mBlufiClient!!.close()
                }

                // Turns on local notification delivery for the notify characteristic so that
                // device replies reach onCharacteristicChanged.
                gatt.setCharacteristicNotification(notifyCharact, true)

                var requestMtu = false
                // On Lollipop and above it asks for high connection priority and a 128-byte MTU.
                // When the MTU request is accepted, MSG_SMART_LINK waits for onMtuChanged.
                if (SdkUtil.isAtLeastL()) {
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)

                    val mtu = 128
                    requestMtu = gatt.requestMtu(mtu)
                    if (!requestMtu) {
                        updateMessage(String.format(Locale.ENGLISH, "Request mtu %d failed", mtu))
                    }
                }

                mBlufiClient = BlufiClient(gatt, writeCharact, notifyCharact, BlufiCallbackMain())
                if (!requestMtu) {
                    mHandler.sendEmptyMessage(MSG_SMART_LINK) // onMtuChanged will not come
                }
            } else {
                gatt.disconnect()
                updateMessage(String.format(Locale.ENGLISH, "Discover services error status %d", status))
            }
        }

        /**
         * Moves on to MSG_SMART_LINK whatever the status, so a refused MTU still leads to
         * configuration at the default size.
         */
        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            updateMessage(String.format(Locale.ENGLISH, "onMtuChanged status=%d, mtu=%d", status, mtu))
            if (status == BluetoothGatt.GATT_SUCCESS) {
                updateMessage(String.format(Locale.ENGLISH, "Set mtu %d complete", mtu))
            } else {
                updateMessage(String.format(Locale.ENGLISH, "Set mtu %d error status %d", mtu, status))
            }


            mHandler.sendEmptyMessage(MSG_SMART_LINK)
        }

        /**
         * Forwards write completions to the BluFi client, which drives the protocol; after
         * disconnectBT sets the client to null, the event is dropped.
         */
        override fun onCharacteristicWrite(gatt: BluetoothGatt,
                                           characteristic: BluetoothGattCharacteristic, status: Int) {
            updateMessage("onCharacteristicWrite " + status)
            mBlufiClient?.onCharacteristicWrite(gatt, characteristic, status)
        }

        /**
         * Delivers device notifications to the BluFi client, which parses them into the
         * BlufiCallbackMain callbacks.
         */
        override fun onCharacteristicChanged(gatt: BluetoothGatt,
                                             characteristic: BluetoothGattCharacteristic) {
            updateMessage("onCharacteristicChanged")
            mBlufiClient?.onCharacteristicChanged(gatt, characteristic)
        }
    }
    inner class BlufiCallbackMain : BlufiCallback() {
        fun updateMessage(msg: String) {
            Log.i(TAG,msg)
        }

        /**
         * On success it replaces the 5 s timer with a 15 s window for the device to report that it
         * joined the network. On failure it only logs, and the pending 5 s timer reports the
         * error.
         */
        override fun onConfigureResult(client: BlufiClient, status: Int) {
            if (status == STATUS_SUCCESS) {
                updateMessage("Post configure params complete")
                mHandler.removeMessages(MSG_LINK_ERROR)
                mHandler.sendEmptyMessageDelayed(MSG_LINK_ERROR,15000)
            } else {
                updateMessage("Post configure params failed")
            }
        }

        override fun onDeviceStatusResponse(client: BlufiClient, status: Int,
                                            response: BlufiStatusResponse) {
            if (status == STATUS_SUCCESS) {
                val info = response.generateValidInfo()
                updateMessage(String.format("Receive device status response:\n%s", info))
                // Success is judged by whether the SSID text appears anywhere in the status text,
                // so an SSID of Home also matches a report that mentions Home5G.
                if (info.contains(mStationSsidET!!.getText().toString())){
                    mHandler.sendEmptyMessage(MSG_LINK_SUCCESS)
                }
            } else {
                updateMessage("Device status response error")
            }
        }

        /**
         * Only logs; the pending MSG_LINK_ERROR timer is what tells the user that the attempt
         * failed.
         */
        override fun onError(client: BlufiClient, errCode: Int) {
            updateMessage(String.format(Locale.ENGLISH, "Receive error code %d", errCode))
        }
    }

}
