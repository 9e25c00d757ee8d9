/*
 * Keeps a running outline size per handler and reports overflow only once the total passes
 * 1,000,000; sizes adding up to exactly 1,000,000 are not yet overflow.
 */
package org.eclipse.birt.report.engine.emitter.pdf;

import com.lowagie.text.pdf.PdfOutline;

import java.util.Set;

import org.eclipse.birt.report.engine.api.TOCNode;

public class TOCHandlerEx extends TOCHandler
{
	private long outlineSize = 0;
	private static final long MAX_OUTLINE_SIZE = 1000000;
	public TOCHandlerEx(TOCNode root, PdfOutline outline, Set<String> bookmarks)
	{
		super(root, outline, bookmarks);
	}

	protected boolean isOutlineSizeOverflow()
	{
		return outlineSize > MAX_OUTLINE_SIZE;
	}

	protected void countOutlineSize(long size)
	{
		outlineSize += size;
	}

}
