package com.actuate.birt.report.engine.emitter.xif.pdfua;

import com.lowagie.text.pdf.PdfWriter;

import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.content.IReportContent;
import org.eclipse.birt.report.engine.emitter.IEmitterServices;
import org.eclipse.birt.report.engine.emitter.pdf.PDFPageDeviceEx;
import org.eclipse.birt.report.engine.emitter.pdf.PDFRenderEx;
import org.eclipse.birt.report.engine.layout.emitter.IPageDevice;

/**
 * Stand-in for the accessible (PDF/UA) render of another emitter, which no registry serves. It
 * renders as PDFRenderEx does and only sets the viewer preference DisplayDocTitle; it writes no
 * tagged content and claims no PDF/UA conformance.
 */
public class PDFUAEmRender extends PDFRenderEx
{

	public PDFUAEmRender( IEmitterServices services ) throws EngineException
	{
		super( services );
	}

	public IPageDevice createPageDevice( String title, String author,
			String subject, String comments, IReportContext context,
			IReportContent report ) throws Exception
	{
		currentPageDevice = new PDFPageDeviceEx( output, title, author,
				subject, comments, context, report ) {
			{
				writer.setViewerPreferences( PdfWriter.DisplayDocTitle );
			}
		};
		return currentPageDevice;
	}
}
