package com.renlelio.android.service;

import android.content.Context;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * ACRA report sender. send has an empty body, so crash reports passed to it are not sent anywhere.
 */
public class ReportService implements ReportSender
{
	@Override
	public void send(Context context, CrashReportData crashReportData) throws ReportSenderException
	{
	}
}
