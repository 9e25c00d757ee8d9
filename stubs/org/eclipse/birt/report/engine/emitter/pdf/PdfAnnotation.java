package org.eclipse.birt.report.engine.emitter.pdf;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfFileSpecification;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;
import java.util.Map;

/**
 * Stands in for the RichMedia factory of a patched iText that no registry serves: the served
 * iText 2.1.7 has no createRichMedia. Builds a RichMedia annotation (Adobe extension level 3).
 */
public class PdfAnnotation extends com.lowagie.text.pdf.PdfAnnotation
{

	public PdfAnnotation( PdfWriter writer, Rectangle rect )
	{
		super( writer, rect );
	}

	public static PdfAnnotation createRichMedia( PdfWriter writer,
			Rectangle rect, String subtype, String path, byte[] data,
			PdfTemplate appearance, Map vars, boolean activateOnPageOpen )
			throws IOException
	{
		PdfAnnotation annot = new PdfAnnotation( writer, rect );
		annot.put( PdfName.SUBTYPE, new PdfName( "RichMedia" ) );
		PdfFileSpecification asset = PdfFileSpecification.fileEmbedded(
				writer, path, path, data );
		PdfArray names = new PdfArray( new PdfString( path ) );
		names.add( writer.addToBody( asset ).getIndirectReference( ) );
		PdfDictionary assets = new PdfDictionary( );
		assets.put( PdfName.NAMES, names );

		PdfDictionary params = new PdfDictionary( );
		if ( vars != null )
		{
			for ( Object key : vars.keySet( ) )
			{
				params.put( new PdfName( key.toString( ) ), new PdfString(
						String.valueOf( vars.get( key ) ) ) );
			}
		}
		PdfDictionary instance = new PdfDictionary( new PdfName( "RichMediaInstance" ) );
		instance.put( PdfName.SUBTYPE, new PdfName( subtype ) );
		instance.put( new PdfName( "Asset" ), names.getPdfObject( 1 ) );
		instance.put( new PdfName( "Params" ), params );
		PdfDictionary configuration = new PdfDictionary( new PdfName( "RichMediaConfiguration" ) );
		configuration.put( PdfName.SUBTYPE, new PdfName( subtype ) );
		configuration.put( new PdfName( "Instances" ), new PdfArray( instance ) );

		PdfDictionary content = new PdfDictionary( );
		content.put( new PdfName( "Assets" ), assets );
		content.put( new PdfName( "Configurations" ), new PdfArray( configuration ) );
		annot.put( new PdfName( "RichMediaContent" ), content );

		PdfDictionary activation = new PdfDictionary( );
		activation.put( new PdfName( "Condition" ), new PdfName(
				activateOnPageOpen ? "PO" : "XA" ) );
		PdfDictionary settings = new PdfDictionary( );
		settings.put( new PdfName( "Activation" ), activation );
		annot.put( new PdfName( "RichMediaSettings" ), settings );
		if ( appearance != null )
		{
			annot.setAppearance( APPEARANCE_NORMAL, appearance );
		}
		return annot;
	}
}
