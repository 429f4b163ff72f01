/*
 * Collects seed bytes from mouse motion over a Swing panel for a caller that blocks in getSeed.
 * Each mouseMoved event, kept at about even odds, stores the low eight bits of x into data and
 * advances the progress bar; a full buffer triggers notify, releasing getSeed to return data.
 */
package com.pribenix.utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Date;
import java.util.Random;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class RandomSeedPanel extends JPanel implements MouseMotionListener
{
    private Random		random = new Random((new Date()).getTime());
    private byte[]		data;
    private JProgressBar	progress;
    private int			collected;
    private int                 size;
    private int			currentValue;

    public RandomSeedPanel(int size)
    {
        // data gets 64 bytes per requested byte; for size 10, this.size is 80 and data holds 640.
        this.size = size*8;
        this.data = new byte[size*8*8];

        setBackground(Color.black);
        addMouseMotionListener(this);
        JPanel   p = new JPanel();
        p.setBackground(Color.black);
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        progress = new JProgressBar();
        progress.setMaximum(size*8*8);
        progress.setBackground(Color.red);
        progress.setForeground(Color.green);
        JLabel   msg = new JLabel(UtilsLogFacility.getString("Utils_Random"));
        msg.setForeground(Color.white);
        p.add(msg);
        p.add(Box.createRigidArea(new Dimension(30, 1)));
        p.add(progress);
        add("North", p);
    }

    public byte[] getSeed()
    {
        synchronized(this)
        {
            // Returns after notify; an interrupt is only logged, so data may come back partly
            // filled.
            try
            { this.wait(); }
            catch(Exception e)
            { StaticLog.write(UtilsLogFacility.getFacility(), 3, e); }
        }
        return data;
    }

    public void mouseDragged(MouseEvent event)
    { }

    public void mouseMoved(MouseEvent event)
    {
        if ( collected < data.length )
        {
            event.consume();
            if ( random.nextInt() % 2 == 0 )
            {
                data[collected] = (byte)event.getX();
                progress.setValue(collected++);
                // collected never passes data.length, so this holds only when data is full, e.g.
                // at 640 for size 10.
                if ( (collected/8) == size )
                    synchronized (this) { this.notify(); }
            }
        }
    }
}
