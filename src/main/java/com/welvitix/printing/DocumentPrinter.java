/*
 * Prints a Swing text document by laying it out in an offscreen JEditorPane as wide as the page's
 * imageable area and walking its view tree page by page. Each setDocument overload creates a fresh
 * pane that print and printView then read. print sets up scaling, clipping and the vertical window
 * for the current page index, then printView recursively paints only the leaf views that fit that
 * window. The two methods share m_currentPage, m_pageStartVerticalPosition and
 * m_pageEndVerticalPosition, so a document must be set before a print job runs, and that state is
 * reset when the job fails or runs out of content.
 */
package com.welvitix.printing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JEditorPane;
import javax.swing.plaf.TextUI;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DocumentPrinter implements Printable 
{

	private static Logger m_log  = LogManager.getLogger( DocumentPrinter.class );

    public DocumentPrinter()
    {
        this.m_pageFormat = new PageFormat();
        this.m_printerJob = PrinterJob.getPrinterJob();
    }

    /**
     * Returns null until one of the setDocument overloads has created the pane.
     */
    public Document getDocument()
    {
        if( this.m_editorPane != null )
        {
            return this.m_editorPane.getDocument();
        }
        else
        {
            return null;
        }
    }

    public boolean getScaleDocumentToFitWidth()
    {
        return this.m_scaleDocumentToFitWidth;
    }

    protected void setContentType( String type )
    {
        this.m_editorPane.setContentType( type );
    }

    public void setDocument( HTMLDocument htmlDocument )
    {
        this.m_editorPane = new JEditorPane();
        setDocument( "text/html", htmlDocument );
    }

    /**
     * Only the content type and the document of the given pane are reused; they are placed in a
     * new pane, so the caller's own pane is never resized by printing.
     */
    public void setDocument( JEditorPane jEditorPane )
    {
        this.m_editorPane = new JEditorPane();
        setDocument( jEditorPane.getContentType(), jEditorPane.getDocument() );
    }

    public void setDocument( PlainDocument plainDocument )
    {
        this.m_editorPane = new JEditorPane();
        setDocument( "text/plain", plainDocument );
    }

    /**
     * The content type is set first because JEditorPane.setContentType installs a new editor kit
     * and document; setting the document afterwards keeps the caller's document.
     */
    protected void setDocument( String type, Document document )
    {
        setContentType( type );
        this.m_editorPane.setDocument( document );
    }

    public void setScaleDocumentToFitWidth( boolean scaleWidth )
    {
        this.m_scaleDocumentToFitWidth = scaleWidth;
    }

    public void showPageSetupDialog()
    {
        this.m_pageFormat = m_printerJob.pageDialog( this.m_pageFormat );
    }

    public void printHTMLDocument( HTMLDocument htmlDocument )
    {
        setDocument( htmlDocument );
        displayPrintDialog();
    }

    public void printEditPane( JEditorPane jEditorPane )
    {
        setDocument( jEditorPane );		
        displayPrintDialog();
    }

    public void printPlainDocument( PlainDocument plainDocument )
    {
        setDocument( plainDocument );
        displayPrintDialog();
    }

    protected void displayPrintDialog()
    {		
        // A cancelled dialog returns false, so nothing is printed.
        if( this.m_printerJob.printDialog() )
        {this.m_printerJob.setPrintable( this, this.m_pageFormat );
        try
        {
            this.m_printerJob.print();
        }
        catch( PrinterException printerException )
        {
            // Reset pagination so that a later job starts again from page 0.
            this.m_pageStartVerticalPosition = 0.0;
            this.m_pageEndVerticalPosition = 0.0;
            this.m_currentPage = -1;

            m_log.error( "Error Printing Document", printerException );
        }			
        }
    }

    /**
     * The printing system may call this more than once for the same pageIndex, so pagination state
     * advances only when a higher index arrives.
     */
    @Override
    public int print( Graphics graphics, PageFormat pageFormat, int pageIndex )
    {
        double scale = 1.0;
        if( ( pageFormat == null ) || ( graphics == null ) )
        {
            return Printable.NO_SUCH_PAGE;
        }
        Graphics2D graphics2D = (Graphics2D)graphics;
        // An unbounded height lets the document lay out at full length at the page width, so pages
        // are cut from one continuous layout.
        this.m_editorPane.setSize( (int)pageFormat.getImageableWidth(), Integer.MAX_VALUE );
        this.m_editorPane.validate();
        TextUI ui = this.m_editorPane.getUI();
        
        if( ui != null )
        {
            View rootView = ui.getRootView( this.m_editorPane );
            Dimension editorPaneMinimumSize = this.m_editorPane.getMinimumSize();
            // Example: an imageable width of 468 and a minimum width of 600 give a scale of 0.78,
            // so the wider content shrinks to fit the page.
            if( m_scaleDocumentToFitWidth && ( editorPaneMinimumSize != null ) && ( editorPaneMinimumSize.getWidth() > pageFormat.getImageableWidth() ) )
            {
                double width = editorPaneMinimumSize.getWidth();				
                if ( width != 0.0 ) 
                    scale = pageFormat.getImageableWidth()/width;
                graphics2D.scale( scale, scale );
            }
            // Dividing by the scale expresses the imageable area in the scaled user space, so
            // after scaling the clip still covers exactly the printable region.
            graphics2D.setClip( (int)( pageFormat.getImageableX() / scale ), (int)(pageFormat.getImageableY() / scale ), (int)( pageFormat.getImageableWidth() / scale ), (int)( pageFormat.getImageableHeight() / scale ) );
            Rectangle clipBoundsRectangle = graphics2D.getClipBounds();
            if( clipBoundsRectangle != null )
            {
                // On a new page, the old start plus the previous page's usable height gives the
                // new start. Example: a page 700 high whose usable end was pulled up to 650 makes
                // the next page start at 650, with its end reset to 700.
                if( pageIndex > this.m_currentPage )
                {
                    this.m_pageStartVerticalPosition += this.m_pageEndVerticalPosition;
                    this.m_currentPage = pageIndex;
                    this.m_pageEndVerticalPosition = clipBoundsRectangle.getHeight();
                }
                graphics2D.translate( clipBoundsRectangle.getX(), clipBoundsRectangle.getY() );
            }
            Shape shapeRectangle = null;
            Dimension preferredSize = this.m_editorPane.getPreferredSize();
            editorPaneMinimumSize = this.m_editorPane.getMinimumSize();
            if( ( editorPaneMinimumSize != null ) && ( preferredSize != null ) )
            {
                // Placing the document at minus the page start shifts earlier pages above the
                // clip, so this page's content lands at the top.
                shapeRectangle = new Rectangle( 0, (int)-this.m_pageStartVerticalPosition, (int)editorPaneMinimumSize.getWidth(), (int)preferredSize.getHeight() );
            }
            if( printView( graphics2D, rootView, shapeRectangle ) )
            {
                return Printable.PAGE_EXISTS;
            }
            else
            {
                // No leaf reached this page, so printing ends and the state is cleared for the
                // next job.
                this.m_currentPage = -1;
                this.m_pageStartVerticalPosition = 0.0;
                this.m_pageEndVerticalPosition = 0.0;
                return Printable.NO_SUCH_PAGE;
            }
        }
        else
        {
            return Printable.NO_SUCH_PAGE;
        }		
    }

    /**
     * Returns true if any leaf lies at or below the top of the current page, which tells print
     * whether the page exists.
     */
    protected boolean printView( Graphics2D graphics2D, View view, Shape shape )
    {
        boolean pageExists = false;
        Rectangle clipBoundsRectangle = graphics2D.getClipBounds();
        Element element = view.getElement();
        if( ( clipBoundsRectangle != null ) && ( element != null ) )
        {
            String elementName = element.getName();
            // Views with children are descended into, but td elements are treated as leaves, so a
            // table cell is painted or deferred as a whole.
            if( ( view.getViewCount() > 0 ) && ( elementName != null ) && ( !elementName.equalsIgnoreCase( "td" ) ) )
            {
                for( int i = 0; i < view.getViewCount(); i++ )
                {
                    Shape childShape = ( view.getChildAllocation( i, shape ) );					
                    if( childShape != null )
                    {
                        View childView = view.getView( i );
                        if( ( childView != null ) && printView( graphics2D, childView, childShape ) )
                        {
                            pageExists = true;
                        }
                    }
                }
            } 
            else	
            {
                Rectangle shapeBounds = shape.getBounds();
                // Leaves that end above the clip belong to earlier pages and are skipped.
                if( ( shapeBounds != null ) && ( shapeBounds.getMaxY() >= clipBoundsRectangle.getY() ) )
                {
                    pageExists = true;
                    // A leaf taller than a page can never fit, so whichever part intersects the
                    // page is painted and the clip cuts off the rest.
                    if( ( shapeBounds.getHeight() > clipBoundsRectangle.getHeight() ) && ( shape.intersects( clipBoundsRectangle ) ) )
                    {
                        view.paint( graphics2D, shape );
                    } 
                    else if( shapeBounds.getY() >= clipBoundsRectangle.getY() )
                    {
                        if( shapeBounds.getMaxY() <= clipBoundsRectangle.getMaxY() )
                        {
                            view.paint( graphics2D, shape );
                        } 
                        else
                        {
                            // A leaf that starts on this page but overflows it is not painted; the
                            // page end moves up to its top, so the next page begins with this
                            // leaf.
                            if( shapeBounds.getY() < this.m_pageEndVerticalPosition )
                            {
                                this.m_pageEndVerticalPosition = shapeBounds.getY();
                            }
                        }
                    }
                }
            }
        }
        return pageExists;
    }

    /**
     * -1 means no page has started yet, so page index 0 triggers the first setup in print.
     */
    protected int m_currentPage = -1;
    protected PageFormat m_pageFormat;
    protected JEditorPane m_editorPane;
    protected double m_pageEndVerticalPosition = 0.0;
    protected double m_pageStartVerticalPosition = 0.0;
    protected PrinterJob m_printerJob;
    protected boolean m_scaleDocumentToFitWidth = true;
}
