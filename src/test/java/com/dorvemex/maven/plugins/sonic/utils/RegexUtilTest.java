/*
 * Pins down applyReplaceFunction: the search string is replaced only inside #{...} markers, and
 * the markers themselves are dropped from the result. Text outside markers passes through
 * unchanged, as the first three cases show.
 */
package com.dorvemex.maven.plugins.sonic.utils;

import org.junit.Assert;
import org.junit.Test;

public class RegexUtilTest
{

	@Test
	public void testApplyReplaceFunction()
	{
		Assert.assertEquals( "some text", RegexUtil.applyReplaceFunction( "some text", ".", "/" ) );
		Assert.assertEquals( "some.text", RegexUtil.applyReplaceFunction( "some.text", ".", "/" ) );
		Assert.assertEquals( "some/text", RegexUtil.applyReplaceFunction( "some/text", ".", "/" ) );
		Assert.assertEquals( "some/text", RegexUtil.applyReplaceFunction( "#{some.text}", ".", "/" ) );
		Assert.assertEquals( "some/more/text", RegexUtil.applyReplaceFunction( "#{some.more.text}", ".", "/" ) );
		// Each marker is handled on its own, and the two joined results read as one path. Empty
		// #{} markers vanish. The expected results treat '.' as a literal dot, so #{some text}
		// keeps its space.
		Assert.assertEquals( "some/more/text", RegexUtil.applyReplaceFunction( "#{some.mo}#{re.text}", ".", "/" ) );
		Assert.assertEquals( "some text", RegexUtil.applyReplaceFunction( "#{some text}", ".", "/" ) );
		Assert.assertEquals( "sometext", RegexUtil.applyReplaceFunction( "#{some text}", " ", "" ) );
		Assert.assertEquals( "some text", RegexUtil.applyReplaceFunction( "#{}some text#{}", ".", "/" ) );
	}

}
