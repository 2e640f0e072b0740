package com.dalranix.min;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** The GL renderer: hands the surface and each frame to the engine */
public class GERendererGPGS implements GLSurfaceView.Renderer
{
	public Context m_context;
	/** Set once the engine asks to quit */
	public boolean m_bExit;

	private int m_nFrameBufferWidth;
	private int m_nFrameBufferHeight;
	private int m_nPhysicalWidth;
	private int m_nPhysicalHeight;

	public GERendererGPGS( Context context, int nFrameBufferWidth, int nFrameBufferHeight, int nPhysicalWidth, int nPhysicalHeight )
	{
		m_context            = context;
		m_bExit              = false;
		m_nFrameBufferWidth  = nFrameBufferWidth;
		m_nFrameBufferHeight = nFrameBufferHeight;
		m_nPhysicalWidth     = nPhysicalWidth;
		m_nPhysicalHeight    = nPhysicalHeight;
	}

	/** The expansion file the engine reads its data from; none by default */
	public String GetExpansionPath()
	{
		return "";
	}

	@Override public void onSurfaceCreated( GL10 gl, EGLConfig config )
	{
		nativeSurfaceCreated( m_nFrameBufferWidth, m_nFrameBufferHeight, m_nPhysicalWidth, m_nPhysicalHeight, GetExpansionPath() );
	}

	@Override public void onSurfaceChanged( GL10 gl, int nWidth, int nHeight )
	{
		nativeSurfaceChanged( nWidth, nHeight );
	}

	@Override public void onDrawFrame( GL10 gl )
	{
		if ( nativeRender() )
		{
			m_bExit = true;
		}
	}

	public native void    nativeSurfaceCreated( int nFrameBufferWidth, int nFrameBufferHeight, int nPhysicalWidth, int nPhysicalHeight, String strExpansionPath );
	public native void    nativeSurfaceChanged( int nWidth, int nHeight );
	/** Renders one frame; answers whether the engine asks to quit */
	public native boolean nativeRender();
}
