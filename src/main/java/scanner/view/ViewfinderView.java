/*
 * Draws the scanning overlay above the camera preview. Outside the framing rectangle from
 * CameraController it draws a dim mask, then a border, L-shaped corner marks, a label above the
 * frame, a glowing oval that moves down the frame, and detected result points. Colours, label text
 * and label size are read once from styled attributes in the constructor. Each onDraw moves the
 * scan oval 5 pixels, shows new points large once and then faded for one more frame, and asks for
 * another draw of the frame area 10 ms later, so it redraws continuously while a frame is
 * available.
 */
package scanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.HashSet;
import java.util.Iterator;

import app.ui.StyleIds;

import camera.CameraController;

public final class ViewfinderView extends View
{
	public final int pointColor;
    public final Paint paint;
    /**
     * Points collect between frames; each frame that finds this set non-empty swaps in a fresh set
     * and keeps the old one as previousPoints.
     */
    public HashSet points;
    public HashSet previousPoints;

	public final int borderColor;
	
	public final int maskColor;
	
	public final int gradientColor;
    
	public final int cornerColor;

	public final int labelColor;
	
	public final String labelText;
    
	public final float labelSize;
	
	/**
	 * Static, so the oval position is shared by all instances and outlives any one of them; 0
	 * means unset, and the next onDraw copies the frame's top and bottom.
	 */
	public static int scanY;
	public static int scanBottom;
    public ViewfinderView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
    	
        // The indices passed to getColor and the other getters refer to positions in
        // StyleIds.viewfinderAttrs, and each default applies when that attribute is absent.
        TypedArray array = context.obtainStyledAttributes(attributeset, StyleIds.viewfinderAttrs);
        
        gradientColor = array.getColor(5,0x00ff00);
        
		cornerColor = array.getColor(0,0x00ff00);

		borderColor = array.getColor(1,0xffffff);
		
		pointColor = array.getColor(8,0XC0FFFF00);
		
		maskColor = array.getColor(6,0x60000000);
		
		array.getColor(7,0XB0000000);
		
		labelColor = array.getColor(3,0X90FFFFFF);
		
        // getString returns null when the attribute is not set.
        labelText = array.getString(2);  

        labelSize = array.getFloat(4, 36);
        // The TypedArray is recycled only after every value has been read from it.
        array.recycle();

        paint = new Paint();
        
        paint.setAntiAlias(true);
        
        points = new HashSet(5);
        
        filler();
    }

	public static void trace(String origin, String target)
	{
	}

	public static String filler()
	{
		// Returns a fixed string; every call site in this class discards it.
		return "gpa6uweusncumkaus3558nl";
	}

	// Decodes Base64 text and keeps the part after the separator
	public static String decodeString(String encoded) {
		String part;
		try
		{
			String decoded = new String(Base64.decode(encoded, 0));
			filler();
			trace("\u01d4\u00fa\u0105", "\u01d4\u00fa\u0105");
			// Input that is not Base64, or a decoded text without a second part, throws, and the
			// catch returns the input unchanged.
			part = decoded.split("\u01d4\u00fa\u0105")[1];
		}
		catch (Exception e) {
			filler();
			return encoded;
		}
		
		filler();
		trace("\\'", "\\'");
		filler();
		trace("'", "'");
		String result = part.replace("\\'", "'");
		filler();
		filler();
		trace("\n", "\n");
		result = result.replace("\\n", "\n");
		filler();
		filler();
		result = result.replace("\\r", "");
		filler();
		
		return result;
	}

	// Replaces the alpha byte of the color's hex form with 0x20
	public static int translucentColor(int color)
    {
    	// For example, 0xFF00FF00 formats as "ff00ff00", becomes "2000ff00", and parses to
    	// 0x2000FF00; because the new top byte is 0x20, the value stays below 0x80000000 and fits
    	// in an int.
    	String aInHexWithAlpha = String.format("%08x", color);
    	filler();
    	aInHexWithAlpha="20".concat(aInHexWithAlpha.substring(2));
    	int copyColor = Integer.valueOf(aInHexWithAlpha,16);
    	
        return copyColor;
    }
	
    @Override
    public final void onDraw(Canvas canvas)
    {
        // With no framing rectangle nothing is drawn and no redraw is scheduled, so drawing stops
        // until something else invalidates the view.
        Rect rect = CameraController.instance.getFramingRect();
        
        if(rect == null)
        {
        	filler();
            return;
        }
    	
        if(scanY==0||scanBottom==0)
        {
        	scanY = rect.top;
        	scanBottom = rect.bottom;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        
        paint.setColor(maskColor);
        
        // The mask is four strips: top, left, right and bottom. The +1 offsets leave the frame
        // clear up to and including its right and bottom edges.
        canvas.drawRect(0.0F, 0.0F, width, rect.top, paint);
        canvas.drawRect(0.0F, rect.top, rect.left, rect.bottom + 1, paint);
        canvas.drawRect(rect.right + 1, rect.top, width, rect.bottom + 1, paint);
        canvas.drawRect(0.0F, rect.bottom + 1, width, height, paint);

        paint.setColor(borderColor);
        {
            // Each border edge is 2 pixels thick, drawn inside the frame.
            canvas.drawRect(rect.left, rect.top, rect.right + 1, rect.top + 2, paint);
            canvas.drawRect(rect.left, rect.top + 2, rect.left + 2, rect.bottom - 1, paint);
            canvas.drawRect(rect.right - 1, rect.top, rect.right + 1, rect.bottom - 1, paint);
            canvas.drawRect(rect.left, rect.bottom - 1, rect.right + 1, rect.bottom + 1, paint);
        }
        
        paint.setColor(cornerColor);
        {
        	// Each corner gets two rectangles, 8 by 40 and 40 by 8, which together form an L.
        	canvas.drawRect(rect.left, rect.top, rect.left + 8, rect.top + 40, paint);
        	canvas.drawRect(rect.left, rect.top, rect.left + 40, rect.top + 8, paint);
        	canvas.drawRect(rect.right-8, rect.top, rect.right, rect.top + 40, paint);
        	canvas.drawRect(rect.right-40, rect.top, rect.right, rect.top + 8, paint);
        	
        	canvas.drawRect(rect.left, rect.bottom-8, rect.left + 40, rect.bottom, paint);
        	canvas.drawRect(rect.left, rect.bottom-40, rect.left + 8, rect.bottom, paint);
        	canvas.drawRect(rect.right-8, rect.bottom-40, rect.right, rect.bottom, paint);
        	canvas.drawRect(rect.right-40, rect.bottom-8, rect.right, rect.bottom, paint);
        }

        paint.setColor(labelColor);
        paint.setTextSize(labelSize);
        paint.setTextAlign(Paint.Align.CENTER);

        // The label is centred across the frame, with its baseline 40 pixels above the frame's
        // top.
        canvas.drawText(labelText, rect.left + rect.width() / 2, rect.top - 40, paint);

        paint.setColor(gradientColor);
        Shader verticalGradient = new LinearGradient(rect.left, scanY, rect.left, scanY + 10, translucentColor(gradientColor), gradientColor, Shader.TileMode.MIRROR); 
        Shader radialGradient = new RadialGradient(rect.left + rect.width() / 2, scanY + 5, 360, gradientColor, translucentColor(gradientColor), Shader.TileMode.MIRROR);
        
        Shader sweepGradient = new SweepGradient(rect.left + rect.width() / 2, scanY + 10, translucentColor(gradientColor), gradientColor);
        Shader composeShader = new ComposeShader(radialGradient,verticalGradient,PorterDuff.Mode.ADD);
                
        // The radial shader has radius 360 and is centred on the oval's vertical midpoint, scanY +
        // 5.
        paint.setShader(radialGradient);
        // With a frame from top 100 to bottom 600, the oval is drawn at 100, 105, up to 600, and
        // scanY becomes 605; the next frame draws no oval and resets to 100.
        if(scanY<=scanBottom)
        {
        	canvas.drawOval(new RectF(rect.left + 20, scanY, rect.right - 20, scanY+10), paint);
            scanY++;
            scanY++;
            scanY++;
            scanY++;
            scanY++;
        }
        else
        {
        	scanY = rect.top;
        }
        // The shader is cleared so the point circles below use a plain colour.
        paint.setShader(null);
        HashSet current = points;
        HashSet previous = previousPoints;
        
        // New points are drawn at radius 6 and become previous; in the next frame they are drawn
        // at radius 3 with alpha 127, and after an empty frame none remain. Point coordinates are
        // taken relative to the frame's top-left corner.
        if(current.isEmpty())
        {
            previousPoints = null;
        } else
        {
            points = new HashSet(5);
            previousPoints = current;
            
            paint.setAlpha(255);
            paint.setColor(pointColor);
            
            for(Iterator iterator = current.iterator(); iterator.hasNext();)
            {
                ResultPoint point = (ResultPoint)iterator.next();
                
                canvas.drawCircle((float)rect.left + point.getX(), (float)rect.top + point.getY(), 6F, paint);
            }
        
        }
        
        if(previous != null)
        {
            paint.setAlpha(127);
            paint.setColor(pointColor);
            
            Iterator iterator1 = previous.iterator();
            
            while(iterator1.hasNext())
            {
                ResultPoint point1 = (ResultPoint)iterator1.next();
                
                canvas.drawCircle((float)rect.left + point1.getX(), (float)rect.top + point1.getY(), 3F, paint);
            }
        }
        
        // Only the frame area is invalidated, and this call is what keeps the animation drawing
        // again after 10 ms.
        postInvalidateDelayed(10L, rect.left, rect.top, rect.right, rect.bottom);
        filler();
    }
}
