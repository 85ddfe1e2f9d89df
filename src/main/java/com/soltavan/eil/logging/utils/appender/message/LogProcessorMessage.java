package com.soltavan.eil.logging.utils.appender.message;

import com.soltavan.eil.logging.utils.appender.CommonUtils;
import com.soltavan.eil.logging.utils.appender.LogMessageJSONUtil;
import com.soltavan.eil.logging.utils.appender.LogMessageXMLUtil;

import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Wrapper Log Message for Log Processors.
 */
public final class LogProcessorMessage
{

	private String          message       = null;
	private Map<String, Object>	parameterMap  = null;
	private Throwable       throwable     = null;

	// Default constructor
	public LogProcessorMessage()
	{
		// parameterMap is still null here, so this call changes nothing.
		updateParameterMap();
	}

	/**
	 * toString method for the class
	 * @return Message
	 */
	@Override
	public String toString()
	{
		if(this.message == null)
		{
			return "";
		}
		else
		{
			return this.message;
		}
	}

	/**
	 * LogProcessorMessage Constructor
	 * @param message
	 * @param parameterMap
	 */
	public LogProcessorMessage(String message, Map<String, Object> parameterMap)
	{
		this.message = message;
		this.parameterMap = parameterMap;
		this.updateParameterMap();
	}

	/**
	 * LogProcessorMessage Constructor
	 * @param message
	 * @param parameterMap
	 * @param throwable
	 */
	public LogProcessorMessage(String message, Map<String, Object> parameterMap, Throwable throwable)
	{
		this.message = message;
		this.parameterMap = parameterMap;
		// Must be set before updateParameterMap runs, or the stack trace is not added.
		this.throwable = throwable;
		this.updateParameterMap();
	}

	/**
	 * Returns Throwable associated with the message
	 * @return Throwable
	 */
	public Throwable getThrowable()
	{
		return this.throwable;
	}

	/**
	 * Formats the message based on the message type
	 * @param messageType
	 * @return Formatted message
	 */
	public String getFormattedMessage (String messageType)
	{
		try
		{
			// A type other than xml, soap or json keeps the current message; null falls back to
			// plain XML.
			if(messageType != null)
			{
				if(messageType.equalsIgnoreCase("xml"))
				{
					// Replaces the stored message, so toString returns the formatted text from
					// here on.
					this.message = LogMessageXMLUtil.getLogMessageAsXML(this.parameterMap, null, false);
				}
				else if(messageType.equalsIgnoreCase("soap"))
				{
					this.message = LogMessageXMLUtil.getLogMessageAsXML(this.parameterMap, null, true);
				}
				else if(messageType.equalsIgnoreCase("json"))
				{
					this.message = LogMessageJSONUtil.getLogMessageAsJSON(this.parameterMap, null);
				}
			}
			else
			{
				this.message = LogMessageXMLUtil.getLogMessageAsXML(this.parameterMap, null, false);
			}
		}
		catch (ParserConfigurationException e)
		{
			// On failure the previous message is returned.
			e.printStackTrace();
		} catch (TransformerException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return this.message;
	}

	/**
	 * Returns the parameter map
	 * @return Map
	 */
	public Map<String, Object> getParameterMap()
	{
		return this.parameterMap;
	}

	/**
	 * Update the parameter map
	 */
	private void updateParameterMap()
	{
		String stackTrace = null;
		if(this.parameterMap != null)
		{
			// Stores the message under "descriptionText" in the caller's own map, replacing any
			// value already there.
			this.parameterMap.put("descriptionText", this.message);
			if(this.throwable != null)
			{
				stackTrace = CommonUtils.stackToString(this.throwable);
				// With a throwable, the stack trace follows the message after " :: " in that same
				// field.
				this.parameterMap.put("descriptionText",
						this.parameterMap.get("descriptionText")+" :: "+stackTrace);
			}
		}
	}
}
