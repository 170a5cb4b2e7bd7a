/*
 * Tiles two background images across the screen as a scene layer, and paintScroll does the
 * drawing. The offsets are static, so they carry over to new instances. onShow loads the images
 * and sets the starting offsets only when bgOffset is 0. Only the first layer moves; each paint
 * while the view is not paused shifts it left one pixel.
 */
package app.flappy;

import mobile.view.model.Viewport;
import mobile.engine.core.app.Engine;
import mobile.engine.core.app.SceneLayer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Scrolling background layer */
public final class ScrollingBackground implements SceneLayer {

	//Game
	private static int bgOffset;
	private static int bgLayer2Offset;
	
	// Backgrounds
	private Image bgImage;
	private Image bgLayer2Image;

	public final void onEnter(){
		
	}
	
	public final void onLeave(){
		
	}
	
	public final void onExit(){
		
	}
	
	public final void setActive(boolean active) {
		
	}

	 

	public final void onShow(int numStar, int focus, Viewport viewport,
			boolean active) {
		bgImage = Engine.loadImage("/background.png");
		bgLayer2Image = Engine.loadImage("/backround_layer2.png");
		
		// bgOffset can also come back to 0 through the wrap in paintScroll, and then a later
		// onShow sets the offsets again.
		if (bgOffset == 0) {
			if(Engine.isFullScreen()){
				bgOffset=0;
				if(bgLayer2Image!=null)
				bgLayer2Offset=0;
			}else{
			// In windowed mode both layers start offset by the screen height minus the image
			// height.
			bgOffset = Engine.screenHeight - bgImage.getHeight();
			if (bgLayer2Image != null)
				bgLayer2Offset = Engine.screenHeight - bgLayer2Image.getHeight();
			}
		 
		}
	}

	 
	  
	
	public final void onResize(int offsetX, int offsetY, int w, int h) {
		 
	}
	
	public final void onPointerPressed(int focus, final int pressure) {
	 
	}

	public final void onPointerDragged(int focus, final int pressure) {
		 
	}

	public final void onPointerReleased(int focus, final int pressure) {
		 
	}

	public final void onKeyPressed(int focus, int type) {
		 
	}

	public final void onKeyReleased(int focus, int type) {
		 
	}

	public final void onKeyRepeated(int focus, int type) {
		 
	}
	
	
	
	public final void paintScroll(Graphics g){
		if (bgImage != null) {

			// Draws tiles until one starts past the right edge, so one extra tile covers the gap
			// left by scrolling.
			for (int x = bgOffset; x - bgImage.getWidth() < Engine.screenWidth; x += bgImage
					.getWidth()) {
				 g.drawImage(bgImage, x, 0, Graphics.LEFT
							| Graphics.TOP);
				 
			}

			if (bgLayer2Image != null)
				for (int x = bgLayer2Offset; x - bgLayer2Image.getWidth() < Engine.screenWidth; x += bgLayer2Image
						.getWidth()) {
					g.drawImage(bgLayer2Image, x, 0, Graphics.LEFT
							| Graphics.TOP);
					 
				}

			// Only the first layer scrolls, and only while the current view is not paused. The second
			// layer stays at its starting offset.
			if ((Engine.getCurrentView() == null || !Engine.getCurrentView()
					.isPaused())) {
				// When the offset passes minus one image width it goes back to 0. With width 100,
				// -101 becomes 0.
				if (--bgOffset < -bgImage.getWidth()) {
					bgOffset = 0;
				}
			}
		}
	}
}
