package org.qualavik.Generate;

import java.io.IOException;

public class GenerateResult {
	public GenerateResult(String httpAddress) { throw new UnsupportedOperationException(); }
	public String[] getResultString() throws IOException { throw new UnsupportedOperationException(); }
	public int getStatus() { throw new UnsupportedOperationException(); }
	public String getNextPrevousString() throws IOException { throw new UnsupportedOperationException(); }
	public int getNumberOfResults() { throw new UnsupportedOperationException(); }
	public String getMonitorAddress() { throw new UnsupportedOperationException(); }
	public boolean getIsBlocketFucked() { throw new UnsupportedOperationException(); }
	public static String replaceChars(String str) { throw new UnsupportedOperationException(); }
}
