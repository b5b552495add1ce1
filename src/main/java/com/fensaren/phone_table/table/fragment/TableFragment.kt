/*
 * Fragment for the table route that draws the table page inside a ComposeView, backed by a view
 * model. When the inherited refresh hook runs, it reloads the tables.
 */
package com.fensaren.phone_table.table.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_table.table.ui.page.TablePage
import com.fensaren.phone_table.table.view_model.TableViewModel

@Route(path = "/phone_table/table")
class TableFragment : Hilt_TableFragment() {

    val viewModel by viewModels<TableViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                // The page gets the fragment itself.
                TablePage(this@TableFragment)
            }
        }
    }

    /**
     * Overrides an inherited hook. It only asks the view model to reload tables and does not
     * rebuild the view.
     */
    override fun refresh() {
        viewModel.loadTables()
    }

    /**
     * Always returns the fixed name table.
     */
    override fun getPageName(): String {
        return "table"
    }

}
