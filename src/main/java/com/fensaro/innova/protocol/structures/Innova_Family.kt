/*
 * Holds one device configuration record and converts it to and from a flat byte block whose fields
 * sit at fixed 4-byte offsets. readData fills the fields from a received buffer, and prepareData
 * writes them into a new 256-byte buffer. Both choose the layout of the tail from
 * Global.protocol's type, so that must be non-null before either call, and the same type must be
 * used on both sides for offsets to line up. checkData tests value ranges for the current type,
 * and copyFrom/copyTo copy every field between two instances. The constants after the class give
 * names to the values that checkData accepts and to bit masks.
 */
package com.fensaro.innova.protocol.structures

import com.fensaro.innova.protocol.utils.ReadFunction
import com.fensaro.innova.protocol.utils.WriteFunction
import com.fensaro.innova.utils.Global

/**
 * Layout: bytes 0..95 are shared by all types. Outdoor types add ten fields at 96..135 and then
 * put leds, alarm_magnitude and inhibition_sensitivity at 136..147. Indoor types put those three
 * at 96..107.
 */
class Innova_Family {

    var rs_address: UInt = 0u                          // offset 0
    var rs_baudrate: UInt = 38400u                     // offset 4
    var rs_protocol: UInt = 0u                         // offset 8
    var bt_access_value: UInt = 0u                     // offset 12
    var ambient: UInt = 1u                             // offset 16
    var frequency: UInt = 1u                           // offset 20
    var alarm_spacing: Float = 1.0f                     // offset 24
    /**
     * Seven floats, where element i sits at 28 + i*4, so index 6 takes bytes 52..55 and the min
     * array starts right after, at 56.
     */
    var max_range_by_angle = FloatArray(7) { 15.0f }   // offset 28
    /**
     * Seven floats at 56 + i*4, which ends at byte 83, just before near_far_movements at 84.
     */
    var min_range_by_angle = FloatArray(7) { 1.0f }    // offset 56
    var near_far_movements: UInt = 0u                  // offset 84
    var right_left_movements: UInt = 0u                // offset 88
    var flags: UInt = 0u                               // offset 92

    /**
     * readData and prepareData touch this block only for outdoor types. With any other type it
     * keeps its defaults or its last copied values.
     */
    var mems_sensitivity: UInt = 50u                   // offset 96   ONLY FOR WA, OWA, ST AND OST
    var mems_pulses: UInt = 3u                         // offset 100  ONLY FOR WA, OWA, ST AND OST
    var mems_integration: UInt = 10u                   // offset 104  ONLY FOR WA, OWA, ST AND OST
    var snapshots: UInt = 1u                           // offset 108  ONLY FOR WA, OWA, ST AND OST
    var snap_delay: UInt = 20u                         // offset 112  ONLY FOR WA, OWA, ST AND OST
    var snap_inhibit: UInt = 150u                      // offset 116  ONLY FOR WA, OWA, ST AND OST
    var snap_shutter_time: UInt = 300u                 // offset 120  ONLY FOR WA, OWA, ST AND OST
    var stationary_threshold: UInt = 50u               // offset 124  ONLY FOR WA, OWA, ST AND OST
    var min_stationary_distance: UInt = 1u             // offset 128  ONLY FOR WA, OWA, ST AND OST
    var max_stationary_distance: UInt = 10u            // offset 132  ONLY FOR WA, OWA, ST AND OST

    /**
     * These three move by 40 bytes, the ten 4-byte outdoor fields, so indoor offset 96 becomes 136
     * for outdoor types.
     */
    var leds: UInt = 1u                                // offset 96 (136 FOR WA, OWA, ST AND OST)
    var alarm_magnitude: UInt = 50u                    // offset 100 (140 FOR WA, OWA, ST AND OST)
    var inhibition_sensitivity: UInt = 50u             // offset 104 (144 FOR WA, OWA, ST AND OST)

    /**
     * Sets both movement filters to 0 again, the same as their initializers, so a new instance
     * holds the defaults declared above.
     */
    constructor(){
        near_far_movements = 0u
        right_left_movements = 0u
    }

    /**
     * Reads up to byte 147 for outdoor types and up to byte 107 for indoor types, so buff must be
     * at least that long. Fields the current type does not read keep their values.
     */
    fun readData(buff: ByteArray) {

        rs_address = ReadFunction.readInt32(buff, 0)
        rs_baudrate = ReadFunction.readInt32(buff, 4)
        rs_protocol = ReadFunction.readInt32(buff, 8)
        bt_access_value = ReadFunction.readInt32(buff, 12)
        ambient = ReadFunction.readInt32(buff, 16)
        frequency = ReadFunction.readInt32(buff, 20)
        alarm_spacing = ReadFunction.readFloat(buff, 24)
        for (i in 0 until 7) max_range_by_angle[i] = ReadFunction.readFloat(buff, 28 + i*4)
        for (i in 0 until 7) min_range_by_angle[i] = ReadFunction.readFloat(buff, 56 + i*4)
        near_far_movements = ReadFunction.readInt32(buff, 84)
        right_left_movements = ReadFunction.readInt32(buff, 88)
        flags = ReadFunction.readInt32(buff, 92)

        // ONLY FOR WA, OWA, ST AND OST
        when (Global.protocol!!.type) {
            // The type is a Byte, so each Int id is converted before comparing. All ids are below
            // 128, so toByte keeps their value. A type in neither branch updates only the shared
            // fields read above.
            INNOVA_OUTDOOR_RS_WA_ID.toByte(), INNOVA_OUTDOOR_RS_OWA_ID.toByte(), INNOVA_OUTDOOR_RS_ST_ID.toByte(), INNOVA_OUTDOOR_RS_OST_ID.toByte(), INNOVA_OUTDOOR_WA_ID.toByte(), INNOVA_OUTDOOR_ST_ID.toByte() -> {
                mems_sensitivity = ReadFunction.readInt32(buff, 96)
                mems_pulses = ReadFunction.readInt32(buff, 100)
                mems_integration = ReadFunction.readInt32(buff, 104)
                snapshots = ReadFunction.readInt32(buff, 108)
                snap_delay = ReadFunction.readInt32(buff, 112)
                snap_inhibit = ReadFunction.readInt32(buff, 116)
                snap_shutter_time = ReadFunction.readInt32(buff, 120)
                stationary_threshold = ReadFunction.readInt32(buff, 124)
                min_stationary_distance = ReadFunction.readInt32(buff, 128)
                max_stationary_distance = ReadFunction.readInt32(buff, 132)
                leds = ReadFunction.readInt32(buff, 136)
                alarm_magnitude = ReadFunction.readInt32(buff, 140)
                inhibition_sensitivity = ReadFunction.readInt32(buff, 144)
            }
            // Indoor radar and HID types read just the three tail fields, starting right after
            // flags at 96.
            INNOVA_ID.toByte(), INNOVA_RS_ID.toByte(), INNOVA_HID_ID.toByte(), INNOVA_RS_HID_ID.toByte() -> { // RADAR SENSOR AND HID
                leds = ReadFunction.readInt32(buff, 96)
                alarm_magnitude = ReadFunction.readInt32(buff, 100)
                inhibition_sensitivity = ReadFunction.readInt32(buff, 104)
            }
        }
    }

    /**
     * The buffer starts zero-filled, so bytes not written stay 0. For an indoor type, for example,
     * the last write covers 104..107 and bytes 108..255 are zero.
     */
    fun prepareData(): ByteArray{

        val buff = ByteArray(256)

        WriteFunction.writeInt32(rs_address, buff, 0)
        WriteFunction.writeInt32(rs_baudrate, buff, 4)
        WriteFunction.writeInt32(rs_protocol, buff, 8)
        WriteFunction.writeInt32(bt_access_value, buff, 12)
        WriteFunction.writeInt32(ambient, buff, 16)
        WriteFunction.writeInt32(frequency, buff, 20)
        WriteFunction.writeFloat(alarm_spacing, buff, 24)
        for (i in 0 until 7) WriteFunction.writeFloat(max_range_by_angle[i], buff, 28 + i*4)
        for (i in 0 until 7) WriteFunction.writeFloat(min_range_by_angle[i], buff, 56 + i*4)
        WriteFunction.writeInt32(near_far_movements, buff, 84)
        WriteFunction.writeInt32(right_left_movements, buff, 88)
        WriteFunction.writeInt32(flags, buff, 92)

        // Same type sets as in readData, listed in a different order, which does not change which
        // branch matches.
        when(Global.protocol!!.type){

            INNOVA_OUTDOOR_RS_WA_ID.toByte(), INNOVA_OUTDOOR_RS_OWA_ID.toByte(), INNOVA_OUTDOOR_RS_ST_ID.toByte(), INNOVA_OUTDOOR_RS_OST_ID.toByte(), INNOVA_OUTDOOR_ST_ID.toByte(), INNOVA_OUTDOOR_WA_ID.toByte() -> {
                // ONLY FOR WA, OWA, ST AND OST
                WriteFunction.writeInt32(mems_sensitivity, buff, 96)
                WriteFunction.writeInt32(mems_pulses, buff, 100)
                WriteFunction.writeInt32(mems_integration, buff, 104)
                WriteFunction.writeInt32(snapshots, buff, 108)
                WriteFunction.writeInt32(snap_delay, buff, 112)
                WriteFunction.writeInt32(snap_inhibit, buff, 116)
                WriteFunction.writeInt32(snap_shutter_time, buff, 120)
                WriteFunction.writeInt32(stationary_threshold, buff, 124)
                WriteFunction.writeInt32(min_stationary_distance, buff, 128)
                WriteFunction.writeInt32(max_stationary_distance, buff, 132)
                WriteFunction.writeInt32(leds, buff, 136)
                WriteFunction.writeInt32(alarm_magnitude, buff, 140)
                WriteFunction.writeInt32(inhibition_sensitivity, buff, 144)
            }
            INNOVA_ID.toByte(), INNOVA_RS_ID.toByte(), INNOVA_HID_ID.toByte(), INNOVA_RS_HID_ID.toByte() -> { // RADAR SENSOR AND HID
                WriteFunction.writeInt32(leds, buff, 96)
                WriteFunction.writeInt32(alarm_magnitude, buff, 100)
                WriteFunction.writeInt32(inhibition_sensitivity, buff, 104)
            }
        }

        return buff
    }

    /**
     * Returns false at the first field out of range and true only if all checks pass. Which checks
     * run depends on Global.protocol's type, so call it after that is set.
     */
    fun checkData(): Boolean{

        if ((ambient < 0u) || (ambient > 3u)) return false
        if ((frequency < 0u) || (frequency > 2u)) return false
        if ((alarm_spacing < 0.5f) || (alarm_spacing > 5.0f)) return false
        // For RS_OST, RS_ST and OUTDOOR_ST only index 0 of each range array is checked, so entries
        // 1..6 pass whatever they hold.
        if ((Global.protocol!!.type == INNOVA_OUTDOOR_RS_OST_ID.toByte()) || (Global.protocol!!.type == INNOVA_OUTDOOR_RS_ST_ID.toByte()) || (Global.protocol!!.type == INNOVA_OUTDOOR_ST_ID.toByte())){
            if ((max_range_by_angle[0] < 0.0f) || (max_range_by_angle[0] > 15.0f)) return false
            if ((min_range_by_angle[0] < 0.0f) || (min_range_by_angle[0] > 14.0f)) return false
        }
        else {
            // All other types check all seven angles: max must be within 0..15 and min within
            // 0..14. For example, max_range_by_angle[3] = 15.5 returns false.
            for (i in 0 until 7) {
                if ((max_range_by_angle[i] < 0.0f) || (max_range_by_angle[i] > 15.0f)) return false
                if ((min_range_by_angle[i] < 0.0f) || (min_range_by_angle[i] > 14.0f)) return false
            }
        }
        if ((near_far_movements < 0u) || (near_far_movements > 2u)) return false
        if ((right_left_movements < 0u) || (right_left_movements > 2u)) return false

        // ONLY FOR OWA AND OST
        if ((Global.protocol!!.type == INNOVA_OUTDOOR_RS_OWA_ID.toByte()) || (Global.protocol!!.type == INNOVA_OUTDOOR_RS_OST_ID.toByte())) {
            // snapshots = 0 skips the timing checks, so snap_delay = 0 still passes. For snapshots
            // 1..6, snap_delay must be 10..50, snap_inhibit 10..1200 and snap_shutter_time
            // 10..2000.
            if ((snapshots < 0u) || (snapshots > 6u)) return false
            if (((snapshots > 0u) && (snapshots <= 6u)) && ((snap_delay < 10u) || (snap_delay > 50u) || (snap_inhibit < 10u) || (snap_inhibit > 1200u) || (snap_shutter_time < 10u) || (snap_shutter_time > 2000u))) return false
        }
        // ONLY FOR ST AND OST
        if ((Global.protocol!!.type == INNOVA_OUTDOOR_RS_ST_ID.toByte()) || (Global.protocol!!.type == INNOVA_OUTDOOR_RS_OST_ID.toByte())) {
            // Runs only for RS_ST and RS_OST, not for OUTDOOR_ST. With the default
            // stationary_threshold of 50, which is below 100, a fresh instance fails for these two
            // types. The min and max distances are not compared to each other.
            if (
                (stationary_threshold < 100u) || (stationary_threshold > 2000u) ||
                (min_stationary_distance < 1u) || (min_stationary_distance > 17u) ||
                (max_stationary_distance < 2u) || (max_stationary_distance > 18u)
            ) return false
        }

        // These last checks apply to every type, whichever branch ran above.
        if ((leds < 0u) || (leds > 4u)) return false
        if ((alarm_magnitude < 0u) || (alarm_magnitude > 100u)) return false
        if ((inhibition_sensitivity < 0u) || (inhibition_sensitivity > 100u)) return false

        return true

    }

    /**
     * Copies every field, including those the current type ignores. Arrays are copied element by
     * element into this instance's own arrays, so the two objects never share an array.
     */
    fun copyFrom(source: Innova_Family){
        this.rs_address = source.rs_address
        this.rs_baudrate = source.rs_baudrate
        this.rs_protocol = source.rs_protocol
        this.bt_access_value = source.bt_access_value
        this.ambient = source.ambient
        this.frequency = source.frequency
        this.alarm_spacing = source.alarm_spacing
        for (i in 0..6) {
            max_range_by_angle[i] = source.max_range_by_angle[i]
        }

        for (i in 0..6) {
            min_range_by_angle[i] = source.min_range_by_angle[i]
        }
        this.near_far_movements = source.near_far_movements
        this.right_left_movements = source.right_left_movements
        this.flags = source.flags

        this.mems_sensitivity = source.mems_sensitivity
        this.mems_pulses = source.mems_pulses
        this.mems_integration = source.mems_integration
        this.snapshots = source.snapshots
        this.snap_delay = source.snap_delay
        this.snap_inhibit = source.snap_inhibit
        this.snap_shutter_time = source.snap_shutter_time
        this.stationary_threshold = source.stationary_threshold
        this.min_stationary_distance = source.min_stationary_distance
        this.max_stationary_distance = source.max_stationary_distance

        this.leds = source.leds
        this.alarm_magnitude = source.alarm_magnitude
        this.inhibition_sensitivity = source.inhibition_sensitivity

    }

    /**
     * Mirror of copyFrom: a.copyTo(b) leaves b in the same state as b.copyFrom(a).
     */
    fun copyTo(dest: Innova_Family){

        dest.rs_address = this.rs_address
        dest.rs_baudrate = this.rs_baudrate
        dest.rs_protocol = this.rs_protocol
        dest.bt_access_value = this.bt_access_value
        dest.ambient = this.ambient
        dest.frequency = this.frequency
        dest.alarm_spacing = this.alarm_spacing
        for (i in 0..6) {
            dest.max_range_by_angle[i] = max_range_by_angle[i]
        }
        for (i in 0..6) {
            dest.min_range_by_angle[i] = min_range_by_angle[i]
        }
        dest.near_far_movements = this.near_far_movements
        dest.right_left_movements = this.right_left_movements
        dest.flags = this.flags

        dest.mems_sensitivity = this.mems_sensitivity
        dest.mems_pulses = this.mems_pulses
        dest.mems_integration = this.mems_integration
        dest.snapshots = this.snapshots
        dest.snap_delay = this.snap_delay
        dest.snap_inhibit = this.snap_inhibit
        dest.snap_shutter_time = this.snap_shutter_time
        dest.stationary_threshold = this.stationary_threshold
        dest.min_stationary_distance = this.min_stationary_distance
        dest.max_stationary_distance = this.max_stationary_distance

        dest.leds = this.leds
        dest.alarm_magnitude = this.alarm_magnitude
        dest.inhibition_sensitivity = this.inhibition_sensitivity

    }

}


/**
 * Values for frequency, matching the 0..2 range in checkData.
 */
const val FRQ_LOW = 0;
const val FRQ_MEDIUM = 1;
const val FRQ_HIGH = 2;

//InibitCtrl0 Masks
const val MDU_ALWAYS_ON = 1;
/**
 * Single-bit masks to be tested with a bitwise AND.
 */
const val MDU_LOW_GAIN = 2;
const val MDU_PROPORTIONAL = 4;
const val MDU_PROPORTIONAL_INDOOR = 8;
const val MDU_STATIONARY_DETECTION = 8;
const val MEMS_ACTIVE = 32;
const val MEMS_ACTIVE_ON = 64;

const val MDU_ALWAYS_ON_INDOOR = 1;

//InibitCtrl1 Masks
const val NOISE_INHIBITION = 512;     //Outdoor
/**
 * Outdoor masks use bits 128, 256 and 512, while the indoor ones below use 2, 4 and 16.
 */
const val HIGH_SPEED = 256;    //Outdoor
const val HIGH_RANGE = 128;    //Outdoor
const val MDU_STATIONARY_DETECTION_SYSTEM_ON = 16;    //Indoor
const val HIGH_SPEED_INDOOR = 4;    //Indoor
const val HIGH_RANGE_INDOOR = 2;    //Indoor
const val NOISE_INHIBITION_INDOOR = 16;    //Indoor


/**
 * Values for leds, matching the 0..4 range in checkData.
 */
const val LEDS_OFF = 0;
const val LEDS_ALARM = 1;
const val LEDS_TRACKING_ALARM = 2;
const val LEDS_ALARM_SYSTEM_OFF = 3;
const val LEDS_ALARM_DIRECTION_SYSTEM_OFF = 4;


/**
 * Values for ambient, matching the 0..3 range in checkData.
 */
const val AMBIENT_NO_NOISE = 0;
const val AMBIENT_LIGHT_NOISE = 1;
const val AMBIENT_MIDDLE_NOISE = 2;
const val AMBIENT_STRONG_NOISE = 3;

//FilterOp Masks

const val RL_BOTH_MOVEMENTS = 0;
/**
 * Values for right_left_movements, matching the 0..2 range in checkData.
 */
const val RL_RIGHT_TO_LEFT_MOVEMENTS = 1;
const val RL_LEFT_TO_RIGHT_MOVEMENTS = 2;


/**
 * Values for near_far_movements, matching the 0..2 range in checkData.
 */
const val NF_BOTH_MOVEMENTS = 0;
const val NF_FAR_TO_NEAR_MOVEMENTS = 1;
const val NF_NEAR_TO_FAR_MOVEMENTS = 2;
