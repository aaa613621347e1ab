package com.obvalia.wallet.salary.bank

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.obvalia.talk.baseui.widgets.NavigationBarNew
import com.obvalia.wallet.R

/**
 * A plain list of names for the bank card form's pickers (bank, province and city, ID type) under a
 * bar titled with what is picked (titleRes): a tapped row calls onPicked with its position.
 */
abstract class SalaryPickerActivity : AppCompatActivity() {
    protected lateinit var listView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.f)
        listView = findViewById(R.id.b)
        listView.setOnItemClickListener { _, _, position, _ -> onPicked(position) }
        showNames(names())
    }

    protected fun showNames(names: List<String>) {
        findViewById<NavigationBarNew>(R.id.navBar).setTitle(getString(titleRes))
        listView.adapter = ArrayAdapter(this, R.layout.s, R.id.J, names)
    }

    abstract val titleRes: Int

    abstract fun names(): List<String>

    abstract fun onPicked(position: Int)
}
