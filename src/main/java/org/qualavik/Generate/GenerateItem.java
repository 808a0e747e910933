package org.qualavik.Generate;

import java.util.ArrayList;

public class GenerateItem {
	public GenerateItem(String httpAddress) { throw new UnsupportedOperationException(); }
	public boolean getLoadSuccess() { throw new UnsupportedOperationException(); }
	public int getStatus() { throw new UnsupportedOperationException(); }
	public void generateAll() { throw new UnsupportedOperationException(); }
	public String getPhoneImg() { throw new UnsupportedOperationException(); }
	public String getItemInfo() { throw new UnsupportedOperationException(); }
	public String getItemDesc() { throw new UnsupportedOperationException(); }
	public String getItemName() { throw new UnsupportedOperationException(); }
	public ArrayList<String> getIMGs() { throw new UnsupportedOperationException(); }
	public String[] getIMGsHttpAdresses() { throw new UnsupportedOperationException(); }
}
