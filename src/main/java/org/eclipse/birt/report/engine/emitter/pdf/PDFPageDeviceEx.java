/*
 * Extends the PDF page device with render options read at construction: print-disabling
 * encryption, a font-embedding flag that its PDFPageEx pages consult, and PDF 1.7 with an Adobe
 * extension level. When the report has a non-empty TOC tree, the outline is built through
 * TOCHandlerEx; otherwise the parent's TOC is used.
 */
package org.eclipse.birt.report.engine.emitter.pdf;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfDeveloperExtension;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfWriter;
import com.ibm.icu.util.ULocale;

import java.io.OutputStream;
import java.util.Set;
import java.util.logging.Level;

import org.eclipse.birt.report.engine.api.IRenderOption;
import org.eclipse.birt.report.engine.api.ITOCTree;
import org.eclipse.birt.report.engine.api.TOCNode;
import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.content.IReportContent;
import org.eclipse.birt.report.engine.layout.emitter.IPageDevice;

public class PDFPageDeviceEx extends PDFPageDevice implements IPageDevice
{

	/**
	 * Stays true unless the embeddedFonts option is a Boolean; other values are ignored.
	 */
	protected boolean isEmbededFont = true;
	
	public PDFPageDeviceEx( OutputStream output, String title, String author, String subject, String description, IReportContext context, IReportContent report )
	{
		super( output, title, author, subject, description, context, report );
		IRenderOption option = context.getRenderOption( );
		Object obj = option.getOption( "pdfRenderOption.disablePrint" );
		disablePrint(obj);
		
		//the embeded font flag is supported. Default value is true.
		Object value = option.getOption( "pdfRenderOption.embeddedFonts" );
		if(value != null && value instanceof Boolean)
		{
			isEmbededFont = (Boolean)value;
		}
		// The version and extension are set only when the parent created a writer.
		if (writer != null) {
			writer.setPdfVersion(PdfWriter.VERSION_1_7);
			writer.addDeveloperExtension(PdfDeveloperExtension.ADOBE_1_7_EXTENSIONLEVEL3);
		}
	}
	private void disablePrint(Object obj)
	{
		
		if ( obj != null )
		{
			if ( obj instanceof Boolean )
			{
				boolean option = ( (Boolean) obj ).booleanValue( );
				if ( option )
				{
					// Encryption uses null user and owner passwords, so only the permission mask
					// restricts the document.
					try
					{
						// disable print by setting the specified permission
						writer.setEncryption( null, null, DISABLE_PRINT_PRIVILEGE, 0 );
					}
					catch ( DocumentException e )
					{
						logger.log( Level.WARNING, e.getMessage(), e );
					}
				}
			}
		}
	}
	
	/**
	 * This constructor reads no render options, so fonts stay embedded and no version or print
	 * restriction is set.
	 */
	public PDFPageDeviceEx( OutputStream output )
	{
		super( output );
	}
	
	protected PDFPage createPDFPage(int pageWidth, int pageHeight)
	{
		return new PDFPageEx(pageWidth, pageHeight, doc, writer, this);
	}
	
	/**
	 * Builds the outline through createTOCHandler, so that TOCHandlerEx caps it.
	 */
	public void createTOC( Set<String> bookmarks )
	{
		// The tree is fetched only while the document is open and bookmarks were given, using the
		// context locale or else the ICU default locale.
		ITOCTree tree = doc.isOpen( ) && !bookmarks.isEmpty( ) ? report.getTOCTree( "pdf",
				context.getLocale( ) == null ? ULocale.getDefault( ) : ULocale.forLocale( context.getLocale( ) ) ) : null;
		TOCNode root = tree == null ? null : tree.getRoot( );
		if ( root == null || root.getChildren( ).isEmpty( ) )
		{
			super.createTOC( bookmarks );
			return;
		}
		// The viewer is told to open with the outline panel before the outline is filled from the
		// root's children.
		writer.setViewerPreferences( PdfWriter.PageModeUseOutlines );
		createTOCHandler( root, writer.getDirectContent( ).getRootOutline( ), bookmarks ).createTOC( );
	}

	protected TOCHandler createTOCHandler(TOCNode root, PdfOutline outline,Set<String> bookmarks)
	{
		return new TOCHandlerEx(root, outline,bookmarks);
	}

	// every permission bit except the printing ones
	public static int DISABLE_PRINT_PRIVILEGE = 63483;
}
