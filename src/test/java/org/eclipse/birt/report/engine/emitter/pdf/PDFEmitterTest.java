/*
 * Renders report designs through one shared BIRT engine into in-memory PDF bytes and inspects them
 * with iText's PdfReader. Each test builds a design, mostly by putting a new body into the example
 * design, and runs it through render with optional PDF render options. It then walks the PDF
 * dictionaries with get or reads the bookmarks with outline. Messages of the PageEmitter logger
 * are gathered into log, and out keeps the stream of the latest run, so a test can check what a
 * failing run wrote or logged.
 */
package org.eclipse.birt.report.engine.emitter.pdf;

import static org.junit.Assert.*;

import com.lowagie.text.FontFactory;
import com.lowagie.text.pdf.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.*;
import java.util.logging.*;

import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.*;
import org.eclipse.birt.report.engine.emitter.EngineEmitterServices;
import org.eclipse.birt.report.engine.layout.emitter.PageEmitter;
import org.eclipse.birt.report.engine.layout.pdf.font.FontInfo;
import org.junit.*;

public class PDFEmitterTest
{

	static IReportEngine engine;
	/**
	 * log is never cleared, so it holds the messages of every test run so far in this class,
	 * joined with no separator.
	 */
	static String example, log = "";
	/**
	 * Replaced on each render call before the task runs, so after a failing run it holds only what
	 * that run wrote.
	 */
	static ByteArrayOutputStream out;
	static Logger logger = Logger.getLogger( PageEmitter.class.getName( ) );

	@BeforeClass
	public static void startEngine( ) throws Exception
	{
		EngineConfig config = new EngineConfig( );
		Platform.startup( config );
		engine = ( (IReportEngineFactory) Platform.createFactoryObject( IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY ) )
				.createReportEngine( config );
		example = Files.readString( Path.of( "examples/report.rptdesign" ) );
		// Only publish is overridden, so each record's bare message text, without level or
		// formatting, is appended to log.
		logger.addHandler( new StreamHandler( ) {
			public void publish( LogRecord record )
			{
				log += record.getMessage( );
			}
		} );
	}

	// Saved beside the test resources, so that the design's file names resolve.
	static byte[] render( String design, Object... options ) throws Exception
	{
		Path file = Path.of( "target/test-classes/test.rptdesign" );
		Files.writeString( file, design );
		IRunAndRenderTask task = engine.createRunAndRenderTask( engine.openReportDesign( file.toString( ) ) );
		PDFRenderOption option = new PDFRenderOption( );
		option.setOutputFormat( "pdf" );
		option.setOutputStream( out = new ByteArrayOutputStream( ) );
		option.setSupportedImageFormats( "PNG;GIF;JPG;BMP;SWF;SVG" );
		// options are name and value pairs: ("pdfRenderOption.disablePrint", TRUE) gives one
		// setOption call at i = 0, while an odd count fails at options[i + 1].
		for ( int i = 0; i < options.length; i += 2 )
		{
			option.setOption( (String) options[i], options[i + 1] );
		}
		task.setRenderOption( option );
		task.run( );
		return out.toByteArray( );
	}

	static PdfReader read( String body, Object... options ) throws Exception
	{
		// The (?s) flag lets .* cross lines, and the greedy match runs from the first <body> to
		// the last </body>; body must hold no $ or backslash, since replaceFirst reads them as
		// group references and escapes.
		return new PdfReader( render( example.replaceFirst( "(?s)<body>.*</body>", "<body>" + body + "</body>" ), options ) );
	}

	// Follows the keys from the dictionary, taking the first element of each array on the way.
	static PdfDictionary get( PdfDictionary dictionary, String... keys )
	{
		for ( String key : keys )
		{
			PdfObject value = dictionary.getDirectObject( new PdfName( key ) );
			// getPdfObject resolves indirect references; a missing key fails with a
			// NullPointerException and a value that is not a dictionary fails with a
			// ClassCastException, while Annots on a page gives its first annotation.
			dictionary = (PdfDictionary) PdfReader.getPdfObject( value.isArray( ) ? ( (PdfArray) value ).getPdfObject( 0 ) : value );
		}
		return dictionary;
	}

	static String outline( PdfReader reader )
	{
		// getBookmark gives null for a document without an outline, which becomes the string
		// "null" here rather than an exception.
		return String.valueOf( SimpleBookmark.getBookmark( reader ) );
	}

	@Test
	public void defaultRender( ) throws Exception
	{
		PdfReader reader = new PdfReader( render( example ) );
		// getPdfVersion gives the minor version character of the header, so '7' stands for PDF
		// 1.7.
		assertEquals( '7', reader.getPdfVersion( ) );
		assertEquals( "3", get( reader.getCatalog( ), "Extensions", "ADBE" ).get( new PdfName( "ExtensionLevel" ) ).toString( ) );
		// The bookmark text must name First entry before Second entry.
		assertTrue( outline( reader ).matches( ".*First entry.*Second entry.*" ) );
		assertNull( reader.getCatalog( ).get( PdfName.VIEWERPREFERENCES ) );
		assertFalse( reader.isEncrypted( ) );
	}

	@Test
	public void accessibleRender( ) throws Exception
	{
		// Every >false< in the example becomes >true<, and the render must then set
		// DisplayDocTitle in the catalog's ViewerPreferences.
		PdfReader reader = new PdfReader( render( example.replace( ">false<", ">true<" ) ) );
		assertEquals( "true", get( reader.getCatalog( ), "ViewerPreferences" ).get( PdfName.DISPLAYDOCTITLE ).toString( ) );
		// Here the value becomes the string yes, and the run must fail with EngineException, write
		// nothing to the fresh out and log that the accessible render could not be created.
		assertThrows( EngineException.class, ( ) -> render( example.replace( ">false<", ">yes<" ).replace( ">boolean<", ">string<" ) ) );
		assertEquals( 0, out.size( ) );
		assertTrue( log.contains( "Cannot create Accessible PDF render" ) );
	}

	@Test
	public void disablePrint( ) throws Exception
	{
		PdfReader reader = new PdfReader( render( example, "pdfRenderOption.disablePrint", Boolean.TRUE ) );
		assertTrue( reader.isEncrypted( ) );
		// The masked permission bits differ from ALLOW_PRINTING when at least one of its bits is
		// cleared.
		assertNotEquals( PdfWriter.ALLOW_PRINTING, reader.getPermissions( ) & PdfWriter.ALLOW_PRINTING );
	}

	@Test
	public void embeddedFonts( ) throws Exception
	{
		// Relies on DejaVu fonts at this system path; the label asks for DejaVu Sans with
		// embedding turned off, and the page's first font must still name it.
		FontFactory.registerDirectory( "/usr/share/fonts/truetype/dejavu" );
		PdfReader reader = read( "<label><property name='fontFamily'>'DejaVu Sans'</property><text-property name='text'>A</text-property></label>",
				"pdfRenderOption.embeddedFonts", Boolean.FALSE );
		assertTrue( get( reader.getPageN( 1 ), "Resources", "Font", "F1" ).get( PdfName.BASEFONT ).toString( ).contains( "DejaVuSans" ) );
		BaseFont helvetica = BaseFont.createFont( BaseFont.HELVETICA, BaseFont.WINANSI, false, false, null, null );
		// For the built-in Helvetica, getBaseFont must return the very same BaseFont both before
		// and after isEmbededFont is set to false.
		PDFPageDeviceEx device = new PDFPageDeviceEx( new ByteArrayOutputStream( ) );
		PDFPageEx page = (PDFPageEx) device.newPage( 9, 9, null );
		FontInfo font = new FontInfo( helvetica, 10, 0, 0, false );
		assertSame( helvetica, page.getBaseFont( font ) );
		device.isEmbededFont = false;
		assertSame( helvetica, page.getBaseFont( font ) );
	}

	@Test
	public void flash( ) throws Exception
	{
		PdfReader reader = read( "<text><property name='contentType'>html</property><text-property name='content'><![CDATA[Movie <object classid='clsid:D27CDB6E-AE6D-11cf-96B8-444553540000'>"
				+ "<param name='movie' value='movie.swf'/><param name='FlashVars' value='a=1'/></object>]]></text-property></text>" );
		// get takes the first annotation of page 1, and from it the first instance of the first
		// configuration.
		PdfDictionary annot = get( reader.getPageN( 1 ), "Annots" ), instance = get( annot, "RichMediaContent", "Configurations", "Instances" );
		assertEquals( "/RichMedia", annot.get( PdfName.SUBTYPE ).toString( ) );
		assertEquals( "a=1", get( instance, "Params" ).get( new PdfName( "FlashVars" ) ).toString( ) );
		PRStream file = (PRStream) get( instance, "Asset", "EF" ).getAsStream( PdfName.F );
		// movie.swf is named relative to the design, which render saves in target/test-classes, so
		// the embedded stream must hold exactly that file's bytes.
		assertArrayEquals( Files.readAllBytes( Path.of( "target/test-classes/movie.swf" ) ), PdfReader.getStreamBytes( file ) );
	}

	@Test
	public void vectorImages( ) throws Exception
	{
		// vector.svg receives PDF bytes despite its extension, while real.svg gets a genuine 9 by
		// 9 SVG rectangle.
		Files.write( Path.of( "target/test-classes/vector.svg" ), render( example ) );
		Files.writeString( Path.of( "target/test-classes/real.svg" ), "<svg xmlns='http://www.w3.org/2000/svg'><rect width='9' height='9'/></svg>" );
		String image = "<image><property name='source'>file</property><expression name='uri'>'%s.svg'</expression></image>";
		// image + image holds two %s, filled in order with vector and real, so the body gets two
		// images.
		PdfDictionary xobjects = get( read( String.format( image + image, "vector", "real" ) ).getPageN( 1 ), "Resources", "XObject" );
		String boxes = "";
		for ( Object key : xobjects.getKeys( ) )
		{
			// BBoxes are joined in the order getKeys yields them, so the expected string fixes
			// that order as well.
			boxes += xobjects.getAsStream( (PdfName) key ).getAsArray( PdfName.BBOX );
		}
		assertEquals( "[0, 0, 612, 792][0, 0, 212, 130]", boxes );
	}

	@Test
	public void outlineCap( ) throws Exception
	{
		String grid = "<grid><expression name='bookmark'>new Array(%d).join('a')</expression><structure name='toc'><expression name='expressionValue'>'Outer'</expression></structure>"
				+ "<column/><row><cell><label><structure name='toc'><expression name='expressionValue'>'Inner'</expression></structure></label></cell></row></grid>";
		// new Array(n).join('a') gives n - 1 letters, so the bookmark is 1,000,000 characters long
		// at 1000001, where the Inner entry must stay in the outline, and 1,000,001 at 1000002,
		// where it must be dropped.
		assertTrue( outline( read( String.format( grid, 1000001 ) ) ).contains( "Inner" ) );
		assertFalse( outline( read( String.format( grid, 1000002 ) ) ).contains( "Inner" ) );
	}

	@Test
	public void renderExtension( ) throws Exception
	{
		PDFRenderOption option = new PDFRenderOption( );
		option.setOutputStream( new ByteArrayOutputStream( ) );
		EngineEmitterServices services = new EngineEmitterServices( null, option, null );
		PDFEmitter emitter = new PDFEmitter( );
		// A render class name must give an instance, while an unknown class and a class that is
		// not a render must give null, and the latter must log that the extension cannot be
		// initialized.
		assertTrue( emitter.createRenderExtension( PDFRenderEx.class.getName( ), services ) instanceof PDFRenderEx );
		assertNull( emitter.createRenderExtension( "NoSuchRender", services ) );
		assertNull( emitter.createRenderExtension( "java.lang.String", services ) );
		assertTrue( log.contains( "can not initialize extension:java.lang.String" ) );
	}
}
