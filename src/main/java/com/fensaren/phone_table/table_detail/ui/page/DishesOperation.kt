package com.fensaren.phone_table.table_detail.ui.page

/**
 * Actions that can be taken on a table's dishes and order.
 */
enum class DishesOperation {
    ChooseOperation, //选择操作
    ReturnFood, //退菜
    CancelOrder, //退单
    PrintOrder //打印
}
