/*
 * Draws integers from a strip image of 12 by 14 px glyphs. It also splits strings on a delimiter
 * and builds an encoded score payload from ResultScreen and LevelScene values. loadImage must run
 * before drawNumber, which reads the static image.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class NumberPainter {
	private static Image numberImage = null;
	
	public static void loadImage(){
		try {
			numberImage = Image.createImage("/numbers.png");
		} catch (IOException ioe){}
	}
	
	public static void releaseImage(){
		numberImage = null;
	}
	
	public static void drawNumber(Graphics g, int number, int x, int y, int anchor, boolean dollar){
		String numStr = ""+number+(dollar?"$":"");
		int startX = x;
		int startY = y;			
		// Anchors use the Graphics bits: 1 HCENTER, 2 VCENTER, 4 LEFT, 8 RIGHT, 16 TOP and 32
		// BOTTOM. 0 means TOP|LEFT. For example, -25 with dollar and RIGHT becomes "-25$", which
		// is four glyphs, so drawing starts 48 px left of x.
		if (anchor==0) anchor = 20;
		if ((anchor&4)==4) startX = x;
		if ((anchor&8)==8) startX = x - numStr.length()*12;
		if ((anchor&16)==16) startY = y;
		if ((anchor&32)==32) startY = y - 14;
		if ((anchor&1)==1) startX = x - (numStr.length()*12)/2;
		if ((anchor&2)==2) startY = y - 7;
		
		// A negative number draws its sign from column 144 and the loop then skips the '-'. Digits
		// come from column digit*12 and '$' from column 10*12.
		if (number < 0)
			g.drawRegion(numberImage, 144, 0, 12, 14, Sprite.TRANS_NONE, startX, startY, Graphics.TOP | Graphics.LEFT);		
		for (int i = (number<0?1:0) ; i < numStr.length()-(dollar?1:0) ; i++)
		   g.drawRegion(numberImage, (numStr.charAt(i)-'0')*12, 0, 12, 14, Sprite.TRANS_NONE, startX+(12*i), startY, Graphics.TOP | Graphics.LEFT);
		
		if (dollar)
		    g.drawRegion(numberImage, 10*12, 0, 12, 14, Sprite.TRANS_NONE, startX+(12*(numStr.length()-1)), startY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Splits at every occurrence of delim. "a,,b" gives {"a", "", "b"}, and text without delim
	 * gives a one-element array.
	 */
	public static String[] splitString(String data, String delim){			
		Vector arrayList = new Vector();
		int pos = data.indexOf(delim);

		while (pos >= 0){
			arrayList.addElement(data.substring(0,pos));
			data = data.substring(pos+delim.length());
			pos = data.indexOf(delim);		
		}
		arrayList.addElement(data);		// add the rest behind the last delim

		String [] strArray = new String[arrayList.size()];
		if (arrayList.size() > 0){
			for (int i = 0; i < arrayList.size(); i++){
				strArray[i] = (String) arrayList.elementAt(i);
			}
		}

		return strArray;
	} // splitString
	
	/**
	 * Joins the current time, ResultScreen.startTime, the score and LevelScene.currentLevel with
	 * commas, then adds postData and the score again, separated by '|'. It returns the output of a
	 * Base64Codec built from ResultScreen.signingKey's bytes.
	 */
	public static String encryptPayload(String postData, int score){		
		String fullPayload = ""+System.currentTimeMillis()+","+ResultScreen.startTime+","+score+","+LevelScene.currentLevel+"|"+postData+"|"+score;
		byte[] encrypted = new Base64Codec(ResultScreen.signingKey.getBytes()).encode(fullPayload.getBytes());		
		return new String(encrypted);
	}
	
}
