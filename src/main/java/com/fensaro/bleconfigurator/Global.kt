package com.fensaro.bleconfigurator

object Global {
    /* False -> Tutte le finestre di dialogo si possono aprire */
    /* True -> Una finestra di dialogo è stata aperta */
    var dialogIsShowing: Boolean = false
}
