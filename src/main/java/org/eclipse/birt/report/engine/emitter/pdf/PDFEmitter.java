/*
 * Picks the page device render the PDF emitter draws through: an accessible render when the design
 * asks for one, else the extended PDF render. It can also build a render from a class name by
 * reflection. Both methods log failures and return null instead of throwing.
 */
package org.eclipse.birt.report.engine.emitter.pdf;

import com.actuate.birt.report.engine.emitter.xif.pdfua.PDFUAEmRender;

import java.lang.reflect.Constructor;
import java.util.logging.Level;

import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.emitter.IEmitterServices;
import org.eclipse.birt.report.engine.layout.emitter.PageDeviceRender;
import org.eclipse.birt.report.engine.layout.emitter.PageEmitter;
import org.eclipse.birt.report.model.api.ReportDesignHandle;

public class PDFEmitter extends PageEmitter
{

	/**
	 * Creates an accessible PDF render when the design's "pdfAccessible"
	 * property is set, otherwise the default PDF render.
	 */
	public PageDeviceRender createRender(IEmitterServices services) throws EngineException
	{
		// Any failure here is logged and gives null, not the default render, such as a missing
		// context or a property value that is not a Boolean.
		try {
			IReportContext reportContext = services.getReportContext();
			ReportDesignHandle reportDesignHandle = (ReportDesignHandle)reportContext
					.getDesignHandle();
			Object obj = reportDesignHandle.getProperty("pdfAccessible");
			if (obj != null) {
				if ((Boolean) obj) {
					return new PDFUAEmRender(services);
				}
			}			
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Cannot create Accessible PDF render", ex );
			return null;
		}
		return new PDFRenderEx(services);
	}

	protected PageDeviceRender createRenderExtension( String className,
			IEmitterServices services )
	{
		try
		{
			// The class needs a public constructor taking IEmitterServices; a missing class or
			// constructor, or an exception from it, is logged below and yields null.
			Class<PageDeviceRender> clazz = (Class<PageDeviceRender>)Class.forName( className );
			Constructor<PageDeviceRender> ctr = clazz.getConstructor( IEmitterServices.class );
			if ( ctr == null )
			{
				return null;
			}
			return ctr.newInstance( services );
		}
		catch ( Exception ex )
		{
			logger.log( Level.WARNING, "can not initialize extension:"
					+ className, ex );
		}
		return null;
	}
}
