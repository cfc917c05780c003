/*
 * Minimal image view that reports width, height and a packed RGB value per pixel.
 */
package com.solrevel.Render.procedural;

interface BufferedImage {
	
	int getWidth();
	
	int getHeight();
	
	int getRGB(int i, int j);
	
}
