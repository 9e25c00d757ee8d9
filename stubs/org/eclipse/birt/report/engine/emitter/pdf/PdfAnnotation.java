package org.eclipse.birt.report.engine.emitter.pdf;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.*;

import java.io.IOException;
import java.util.Map;

/**
 * Stands in for the RichMedia factory of a patched iText that no registry serves (iText 2.1.7 has
 * none): builds a RichMedia annotation of Adobe extension level 3 around the embedded file.
 */
public class PdfAnnotation extends com.lowagie.text.pdf.PdfAnnotation
{

	PdfAnnotation( PdfWriter writer, Rectangle rect )
	{
		super( writer, rect );
	}

	private static PdfDictionary put( PdfDictionary dictionary, String key, PdfObject value )
	{
		dictionary.put( new PdfName( key ), value );
		return dictionary;
	}

	public static PdfAnnotation createRichMedia( PdfWriter writer, Rectangle rect, String subtype,
			String path, byte[] data, PdfTemplate appearance, Map vars, boolean activateOnPageOpen )
			throws IOException
	{
		// The engine passes no path, and an asset needs a file name.
		String name = path == null ? "asset.swf" : path;
		PdfIndirectReference asset = writer.addToBody( PdfFileSpecification.fileEmbedded( writer,
				name, name, data ) ).getIndirectReference( );
		PdfArray names = new PdfArray( new PdfString( name ) );
		names.add( asset );
		PdfDictionary params = new PdfDictionary( );
		if ( vars != null )
		{
			for ( Object key : vars.keySet( ) )
			{
				put( params, key.toString( ), new PdfString( String.valueOf( vars.get( key ) ) ) );
			}
		}
		PdfName type = new PdfName( subtype );
		PdfDictionary instance = put( put( put( new PdfDictionary( new PdfName( "RichMediaInstance" ) ),
				"Subtype", type ), "Asset", asset ), "Params", params );
		PdfDictionary configuration = put( put( new PdfDictionary( new PdfName( "RichMediaConfiguration" ) ),
				"Subtype", type ), "Instances", new PdfArray( instance ) );
		PdfAnnotation annot = new PdfAnnotation( writer, rect );
		put( annot, "Subtype", new PdfName( "RichMedia" ) );
		put( annot, "RichMediaContent", put( put( new PdfDictionary( ), "Assets", put( new PdfDictionary( ),
				"Names", names ) ), "Configurations", new PdfArray( configuration ) ) );
		put( annot, "RichMediaSettings", put( new PdfDictionary( ), "Activation", put( new PdfDictionary( ),
				"Condition", new PdfName( activateOnPageOpen ? "PO" : "XA" ) ) ) );
		if ( appearance != null )
		{
			annot.setAppearance( APPEARANCE_NORMAL, appearance );
		}
		return annot;
	}
}
