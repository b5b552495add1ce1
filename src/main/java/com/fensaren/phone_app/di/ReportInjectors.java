package com.fensaren.phone_app.di;

import reportemail.ReportSendEmailComponent;
import reportemail.ReportSendEmailSuccessComponent;
import reportinjectors.ProductDetailComponent;
import reportinjectors.TopProductComponent;
import reportsetting.EmailReportSettingComponent_GeneratedInjector;
import reportsetting.ReportSettingComponent_GeneratedInjector;
import shoporder.ShopOrderReportComponent_GeneratedInjector;

/** The Hilt entry points that inject the report area's activities and fragments. */
public interface ReportInjectors extends ShopOrderReportComponent_GeneratedInjector, TopProductComponent,
    ProductDetailComponent, ReportSendEmailComponent, ReportSendEmailSuccessComponent,
    ReportSettingComponent_GeneratedInjector, EmailReportSettingComponent_GeneratedInjector {}
