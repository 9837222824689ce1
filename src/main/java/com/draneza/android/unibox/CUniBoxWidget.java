package com.draneza.android.unibox;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Payment widget fragment whose getters and setters all forward to UniBoxCore. Set the order
 * details before the view is created, because the signed payload is built and posted then.
 */
public class CUniBoxWidget extends Fragment
{	
	/**
	 * Only getInstance sets this; a fragment made any other way keeps null, and each accessor
	 * below throws NullPointerException.
	 */
	private UniBoxCore delegate = null;

	/**
	 * Instantiate static CUniBoxWidget.
	 * @param guid GUID from Draneza
	 * @param vGuid secret key from Draneza
	 * @param obj optional event handler, implement IUniBoxWidget
	 * @return the static newly instantiated object 
	 */
	static public CUniBoxWidget getInstance(String guid, String vGuid, IUniBoxWidget obj)
    {
        CUniBoxWidget fragment = new CUniBoxWidget();
        fragment.delegate = new UniBoxCore(guid, vGuid, obj);
        // Kept across a rotation, so the order details stay with the widget.
        fragment.setRetainInstance(true);
        
        return fragment;
    }

	/** 
	 * Get unibox widget version
	 * @return version string
	 */
    static public String getVersion()
    {
    	return "0.1.561";
    }
    
    public String getChannel()
    {
    	return delegate.getChannel();
    }
    
    /**
     * Returns the plain signing input, which ends with the secret key; it stays empty until the
     * first view is created.
     */
    public String getDbgHashIn()
    {
    	return delegate.getHashInput();
    }

    public String getDbgHashOut()
    {
    	return delegate.getSignature();
    }
    
    public String getGuid()
    {
    	return delegate.getGuid();
    }
    
    public String getMessage()
    {
    	return delegate.getMessage();
    }
    
    public String getReference()
    {
    	return delegate.getReference();
    }
    
    public String getSecretKey()
    {
    	return delegate.getSecretKey();
    }
    
    public String getUrlAck()
    {
    	return delegate.getUrlAck();
    }
    
    public String getUrlReturn()
    {
    	return delegate.getUrlReturn();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Context context = getActivity().getApplicationContext();
		
		// A widget restored after its process ended has no order details left to show.
		return delegate == null ? null : delegate.createView(context);
	}

    public void setChannel(String channel)
    {
    	delegate.setChannel(channel);
    }

    public void setGuid(String guid)
    {
    	delegate.setGuid(guid);
    }
    
    public void setMessage(String message)
    {
    	delegate.setMessage(message);
    }
    
    public void setReference(String reference)
    {
    	delegate.setReference(reference);
    }
    
    public void setSecretKey(String secretKey)
    {
    	delegate.setSecretKey(secretKey);
    }
    
    public void setUrlAck(String ack)
    {
    	delegate.setUrlAck(ack);
    }
    
    public void setUrlReturn(String return1)
    {
    	delegate.setUrlReturn(return1);
    }
    
    /**
     * Amount is the key, so adding an amount again replaces its description and keeps its first
     * position.
     */
    public void vAddDenomination(String amount, String description)
    {
    	delegate.addDenomination(amount, description);
    }
    
	public void vClearDenomination()
	{
		delegate.clearDenominations();
	}
}
