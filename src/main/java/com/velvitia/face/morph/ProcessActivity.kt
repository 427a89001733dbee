package com.velvitia.face.morph

import androidx.appcompat.app.AppCompatActivity

class ProcessActivity : AppCompatActivity()
