package com.gp.image.server;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;

final class IcHardwareImageImpl extends IcImageImpl
{
    private final Frame frame = new Frame();//use to obtain image engine
    public Image createImage(int width, int height)
    {
        return frame.createImage(width, height);
    }
    public IcHardwareImageImpl()
    {
        frame.setLayout(new GridLayout(1, 1));
        frame.addNotify();
        //the frame's peer is needed to retrieve the image engine
    }
}
