package com.fensaro.innova.protocol.structures

/**
 * Frequency levels are ordinal values 0 to 2, not bit masks.
 */
const val FRQ_LOW = 0;
const val FRQ_MEDIUM = 1;
const val FRQ_HIGH = 2;

//InibitCtrl0 Masks
const val MDU_ALWAYS_ON = 1;
const val MDU_LOW_GAIN = 2;
const val MDU_PROPORTIONAL = 4;
const val MDU_PROPORTIONAL_INDOOR = 8;
/**
 * Shares value 8 with MDU_PROPORTIONAL_INDOOR, so a mask test cannot tell the two apart.
 */
const val MDU_STATIONARY_DETECTION = 8;
const val MEMS_ACTIVE = 32;
const val MEMS_ACTIVE_ON = 64;

const val MDU_ALWAYS_ON_INDOOR = 1;

//InibitCtrl1 Masks
const val NOISE_INHIBITION = 512;     //Outdoor
const val HIGH_SPEED = 256;    //Outdoor
const val HIGH_RANGE = 128;    //Outdoor
const val MDU_STATIONARY_DETECTION_SYSTEM_ON = 16;    //Indoor
const val HIGH_SPEED_INDOOR = 4;    //Indoor
const val HIGH_RANGE_INDOOR = 2;    //Indoor
/**
 * Shares value 16 with MDU_STATIONARY_DETECTION_SYSTEM_ON, so only the detector type decides which
 * one a set bit means.
 */
const val NOISE_INHIBITION_INDOOR = 16;    //Indoor


/**
 * LED modes are exclusive values, not combinable bits.
 */
const val LEDS_OFF = 0;
const val LEDS_ALARM = 1;
const val LEDS_TRACKING_ALARM = 2;
const val LEDS_ALARM_SYSTEM_OFF = 3;
const val LEDS_ALARM_DIRECTION_SYSTEM_OFF = 4;


const val AMBIENT_NO_NOISE = 0;
const val AMBIENT_LIGHT_NOISE = 1;
const val AMBIENT_MIDDLE_NOISE = 2;
const val AMBIENT_STRONG_NOISE = 3;

//FilterOp Masks

const val RL_BOTH_MOVEMENTS = 0;
const val RL_RIGHT_TO_LEFT_MOVEMENTS = 1;
const val RL_LEFT_TO_RIGHT_MOVEMENTS = 2;


const val NF_BOTH_MOVEMENTS = 0;
const val NF_FAR_TO_NEAR_MOVEMENTS = 1;
const val NF_NEAR_TO_FAR_MOVEMENTS = 2;
