/*
 * Provides a PDF render that differs from PDFRender only in its page device: each device is a
 * PDFPageDeviceEx that writes to the inherited output with the given title, author, subject and
 * comments.
 */
package org.eclipse.birt.report.engine.emitter.pdf;

import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.content.IReportContent;
import org.eclipse.birt.report.engine.emitter.IEmitterServices;
import org.eclipse.birt.report.engine.layout.emitter.IPageDevice;

/**
 * The default render: writes the report through PDFPageDeviceEx.
 */
public class PDFRenderEx extends PDFRender
{

	public PDFRenderEx( IEmitterServices services ) throws EngineException
	{
		super( services );
	}

	public IPageDevice createPageDevice( String title, String author,
			String subject, String comments, IReportContext context,
			IReportContent report ) throws Exception
	{
		// The device is stored in the inherited currentPageDevice field as well as returned, and
		// each call replaces the device stored before.
		currentPageDevice = new PDFPageDeviceEx( output, title, author,
				subject, comments, context, report );
		return currentPageDevice;
	}
}
