/*
 * Builds a random maze on a size-by-size grid and draws it on an Android Canvas. Init allocates
 * the grids and runs gen(1, 1), a recursive randomized depth-first walk that opens a passage by
 * setting a flag on the lower-index cell of each pair it joins. Draw strokes every edge whose flag
 * is false and highlights the start cell and the last cell gen entered, so Init must run before
 * Draw.
 */
package com.solrevel.Game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

// jouer avec des carré, réaliser l'esemble, les murs, tracer un mur et joue avec les jointure de mur
//prendre un carré et monter un carré
//si dans le carré une trainné tomme nécessairement le carré casse y'a-t-il besoin d'un graphe

public class labyrinthe implements IGame {
    private String sizeStr;
    /**
     * vWalls[i][j] true opens the bottom edge of cell (i, j) and hWalls[i][j] its right edge;
     * visited marks cells gen has entered.
     */
    private boolean[][] vWalls, hWalls, visited;
    private int  gen, scaleX, scaleY;
    private int sizeX, sizeY, borderY, borderX; // the size of the maze and a border around it
    private int size;
    private Random aleatoire;
    int lastx,lasty;
    public boolean applet = true;

	/**
	 * With size 10: scaleX = (320 - 20) / 11 = 27 and scaleY = (320 - 60) / 11 = 23 pixels per
	 * cell, using integer division.
	 */
	private void param(){
    												//a modifier pour changer la phoneé
    	this.borderY = 30;
    	this.borderX = 10;
    	this.sizeX = 320;
		this.sizeY = 320;
		this.scaleX = (this.sizeX - this.borderX * 2) / (this.size + 1);
		this.scaleY = (this.sizeY - this.borderY * 2) / (this.size + 1);
		
	}
    @Override
	public void OnEvent(int x, int y) {

		
	}

	@Override
	public void Update(float fDt) {		
	}

	@Override
	public void Draw(Canvas gr,Paint hsPaint) {
		
		 // Draw the maze
		param();
		int d=3;
		hsPaint.setColor(Color.WHITE);
	     for (int i = 0; i < this.size; i++) {
			 for (int j = 0; j < this.size; j++) {
			 	 // hWalls draws the cell's right edge and vWalls its bottom edge; top and left
			 	 // outer borders are never drawn.
			 	 if (!this.hWalls[i][j]) {
				 	gr.drawLine(this.borderX + (j + 1) * this.scaleX,
					this.borderY + (i + 1) * this.scaleY,
					this.borderX + (j + 1) * this.scaleX,
					this.borderY + this.scaleY * i, hsPaint);
			 	}
				if (!this.vWalls[i][j])
				{
				    gr.drawLine(this.borderX + (j + 1) * this.scaleX,
					this.borderY + (i + 1) * this.scaleY,
					this.borderX + this.scaleX * j,
					this.borderY + (i + 1) * this.scaleY, hsPaint);
				}
			}
	}
		  hsPaint.setColor(Color.GREEN);
		  hsPaint.setAlpha(150);
		  // With d = 3, integer 3*d/5 is 1, so the green square marks cell (1, 1), where gen
		  // starts.
		  gr.drawRect(this.borderX + this.scaleX * (3*d /5),
				this.borderY + this.scaleY * (3*d /5),
				this.borderX + this.scaleX * (3*d /5 + 1),
				this.borderY + this.scaleY * (3*d /5+1), hsPaint);
			hsPaint.setColor(Color.RED);
			hsPaint.setAlpha(150);
		// lasty picks the column and lastx the row, as gen's x is the first array index.
		gr.drawRect(this.borderX + (lasty) * this.scaleX,
				this.borderY + (lastx) * this.scaleY,
				this.borderX + (lasty + 1) * this.scaleX,
				this.borderY + (lastx + 1) * this.scaleY, hsPaint);
	}

	@Override
	public boolean Init(Context context) {
							//parametre pour la declaration
		sizeStr="10";
    try {
      this.size = new Integer(sizeStr).intValue();
    } catch (NumberFormatException e) {
      this.size = 10;
    }
    this.sizeStr = "labyrinthe de " + sizeStr + " * " + sizeStr;
    this.aleatoire = new Random();
    this.vWalls = new boolean[this.size][this.size];
    this.hWalls = new boolean[this.size][this.size];
    this.visited = new boolean[this.size][this.size];
    for (int i = 0; i < this.size; i++) {
      for (int j = 0; j < this.size; j++) {
        this.hWalls[i][j] = false;
        this.vWalls[i][j] = false;
        this.visited[i][j] = false;
      }
    }
    // These flags hide the bottom edges in column 0 and the right edges in row 0, a margin gen
    // never enters.
    for (int i = 0; i < this.size; i++) {
      this.vWalls[i][0] = true;
      this.hWalls[0][i] = true;
    }
    gen(1, 1);
		return true;
	}

	@Override
	public boolean Term() {
		
		return true;
    }
    public void affconsole() {
		for (int i = 0; i < this.size; i++) {
			 for (int j = 0; j < this.size; j++) {
			 	
				 // Each cell prints two characters: an underscore for a closed bottom, a bar for a
				 // closed right side.
				 if (!this.vWalls[i][j]&&!this.hWalls[i][j])System.out.print("_|");
				 else if (!this.vWalls[i][j]&&this.hWalls[i][j])System.out.print("__");
				 else if (this.vWalls[i][j]&&!this.hWalls[i][j])System.out.print(" |");
				 else if (this.vWalls[i][j]&&this.hWalls[i][j])System.out.print("  ");
					 
			 }
		 System.out.print("\n");
		}
		System.out.print("\n\n");
    }
  public void gen(int x, int y) {
		lastx=x;lasty=y;
		// Marking on entry means each cell is entered once, so the passages gen opens form a tree.
		visited[x][y] = true;
	    
	    int d=4;
		boolean[] c={true,true,true,true};
		 // d counts untried directions and c flags them; redrawing a tried direction matches no
		 // branch, so the loop ends once all four are tried.
		 while(d>0){
			 int alea=aleatoire.nextInt(4);
			 int x1,y1;
			 if(alea==0&&c[alea]==true){
				 d--;
				 x1=x+1;y1=y;
				 // The x - 1 and y - 1 branches below stop at index 1, never entering 0.
				 if(x1!=size&&visited[x1][y1]==false){
				 vWalls[x][y] = true;
				gen(x1,y1); 				 
			 }
			 
			 }
			 else if(alea==1&&c[alea]==true){
				 d--;
				 x1=x-1;y1=y;
				 if(x1!=0&&visited[x1][y1]==false){
					 vWalls[x1][y] = true;
					gen(x1,y1);	
				 }
			 }
			 else if(alea==2&&c[alea]==true){
				 d--;
				 x1=x;y1=y+1;
				 if(y1!=size&&visited[x1][y1]==false){
					 hWalls[x][y] = true;
				gen(x1,y1);	 
				 }
			 }
			  else if(alea==3&&c[alea]==true){
				 d--;
				 x1=x;y1=y-1;
				 if(y1!=0&&visited[x1][y1]==false){
					 hWalls[x1][y1] = true;
				gen(x1,y1);	 
				 }
			 }
		 c[alea]=false;}
	
  }

public void setsize(int s) {
	this.size=s;
	
}
@Override
public void Draw(GL10 gl) {
	
}
}
