/*
 * Page built by PDFPageDeviceEx that overrides three drawing hooks. It swaps a font's BaseFont
 * when the device's embedding flag differs, places Flash content as a rich-media annotation, and
 * uses vector image data directly when it is a PDF, converting it as SVG otherwise.
 */
package org.eclipse.birt.report.engine.emitter.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;
import java.util.Map;

import org.eclipse.birt.report.engine.layout.pdf.font.FontInfo;

public class PDFPageEx extends PDFPage
{
	public PDFPageEx( int pageWidth, int pageHeight, Document doc,
			PdfWriter writer, PDFPageDeviceEx pageDevice )
	{
		super( pageWidth, pageHeight, doc, writer, pageDevice );
	}
	
	protected BaseFont getBaseFont(FontInfo fontInfo)
	{
		BaseFont bf = fontInfo.getBaseFont();
		//if the embeded flag is not changed, use the same BaseFont to reduce the file size.
		boolean isSame = ((PDFPageDeviceEx)pageDevice).isEmbededFont == bf.isEmbedded();
		// For example, with embedding off and an embedded Unicode TrueType font, the flags differ
		// and the font is fetched again by name, encoding and style without embedding; other font
		// types stay as they are.
		if(isSame)
			return bf;
		//the embeded flag is only applied to Unicode TrueType fonts.
		if(bf.getFontType() != BaseFont.FONT_TYPE_TTUNI)
			return bf;
		return FontFactory.getFont( fontInfo.getFontName( ), bf.getEncoding(), 
				((PDFPageDeviceEx)pageDevice).isEmbededFont, 14, fontInfo.getFontStyle() ).getBaseFont( );
	}
	
	protected void embedFlash( String flashPath, byte[] flashData, float x,
			float y, float height, float width, String helpText,
			Map flashVars ) throws IOException
	{
		// y is converted with the height before the rectangle, spanning width and height from that
		// corner, is built.
		y = transformY( y, height );
		PdfAnnotation annot = PdfAnnotation.createRichMedia( writer,
				new Rectangle( x, y, x + width, y + height ), "Flash",
				flashPath, flashData, null, flashVars, true );
		writer.addAnnotation( annot );
		if ( helpText != null )
		{
			showHelpText( x, y, width, height, helpText );
		}
	}
	
	protected PdfTemplate generateTemplateFromSVG(String svgPath, byte[] svgData,
			float x, float y, float height, float width, String helpText) throws Exception
	{
		PdfTemplate template = readVectorPdf( svgData );
		if ( template == null )
		{
			template = transSVG( null, svgData, x, y, height, width, helpText );
		}
		return template;
	}
	
	private PdfTemplate readVectorPdf( byte[] imageData )
	{
		try
		{
			// Only the first page is imported; an IOException, as when the data is not a PDF,
			// returns null so the caller converts it as SVG.
			PdfReader reader = new PdfReader( imageData );
			return writer.getImportedPage( reader, 1 );
		}
		catch ( IOException e )
		{
			return null;
		}
	}
}
