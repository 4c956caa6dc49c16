package com.renlelio.android.service;

import android.content.Context;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;
import org.acra.sender.ReportSenderException;

/**
 * ACRA report sender. send hands the crash's stack trace to the server as a log report, as Logger sends logs.
 * It is its own factory, which RenleLio's @ReportsCrashes names.
 */
public class ReportService implements ReportSender, ReportSenderFactory
{
	@Override
	public ReportSender create(Context context, ACRAConfiguration config)
	{
		return this;
	}

	@Override
	public void send(Context context, CrashReportData crashReportData) throws ReportSenderException
	{
		new HttpClient(context).sendLogReport(crashReportData.getProperty(ReportField.STACK_TRACE));
	}
}
