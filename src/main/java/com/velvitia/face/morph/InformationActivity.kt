package com.velvitia.face.morph

import androidx.appcompat.app.AppCompatActivity

class InformationActivity : AppCompatActivity() {
    companion object {
        const val extraKey = "start_page"
    }
}
