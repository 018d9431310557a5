/*
 * Paints a vertical gradient that runs from a "#rrggbb" colour at the top of the area to white at
 * the bottom, as a JasperReports SVG renderer. The colour string is parsed on each render, and the
 * transform is saved first and restored last.
 */
package com.belbeno.controls.report.generator;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import net.sf.jasperreports.engine.JRAbstractSvgRenderer;
import net.sf.jasperreports.engine.JRException;

@SuppressWarnings({"all"})
public class ReportGradientRenderer extends JRAbstractSvgRenderer {

    private String m_rgb;

    public ReportGradientRenderer(String rgb) {
        super();
        m_rgb = rgb;
    }

    public void render(Graphics2D graphics2D, Rectangle2D rectangle2D) throws JRException {
        AffineTransform savedTrans = graphics2D.getTransform();
        // The int casts truncate sizes, so a height of 40.7 reaches white at 40.
        graphics2D.setPaint(new GradientPaint(0, 0, stringToRGB(m_rgb), 0, (int) rectangle2D.getHeight(), Color.WHITE));
        // The fill starts at the graphics origin rather than the rectangle's x and y, while draw
        // outlines the rectangle at its own position.
        graphics2D.fillRect(0, 0, (int) rectangle2D.getWidth(), (int) rectangle2D.getHeight());
        graphics2D.draw(rectangle2D);
        graphics2D.setTransform(savedTrans);
    }

    private static int safeHexParse(String value) {
        try {
            return Integer.parseInt(value, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Expects "#rrggbb", for example "#FF8000", which gives 255, 128, 0. Input that is null,
    // shorter than seven characters or missing the '#' gives black. A pair that cannot be parsed
    // gives 0 for that channel.
    private static Color stringToRGB(String rgb) {
        int r = 0, g = 0, b = 0;
        // Characters after the seventh are ignored, so "#FF8000AA" gives the same colour as
        // "#FF8000".
        if (rgb != null && rgb.startsWith("#") && rgb.length() > 6) {
            r = safeHexParse(rgb.substring(1, 3).toLowerCase());
            g = safeHexParse(rgb.substring(3, 5).toLowerCase());
            b = safeHexParse(rgb.substring(5, 7).toLowerCase());
        }
        return new Color(r, g, b);
    }


}
