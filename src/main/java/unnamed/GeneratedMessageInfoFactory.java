/*
 * Supplies message info for classes derived from GeneratedMessage. Only type 0 does anything;
 * other types support no classes.
 */
package unnamed;

/**
 * Message info factory for generated messages.
 */
public final class GeneratedMessageInfoFactory implements MessageInfoFactory
{
	/**
	 * Shared type-0 instance.
	 */
	public static final GeneratedMessageInfoFactory DEFAULT_INSTANCE = new GeneratedMessageInfoFactory(0);

	public final int type;

	public GeneratedMessageInfoFactory(int type)
	{
		this.type = type;
	}

	@Override
	public boolean isSupported(Class<?> messageType)
	{
		switch (type)
		{
			case 0:
				return GeneratedMessage.class.isAssignableFrom(messageType);
			default:
				return false;
		}
	}

	@Override
	public MessageInfo getMessageInfo(Class<?> messageType)
	{
		switch (type)
		{
			case 0:
			{
				if (!GeneratedMessage.class.isAssignableFrom(messageType))
				{
					throw new IllegalArgumentException
							("Unsupported message type: " + messageType.getName());
				}
				try
				{
					// The info comes from the class's default instance through dynamicMethod(3).
					// Any failure is rethrown unchecked with the class name.
					return (MessageInfo) GeneratedMessage.getDefaultInstance(
							messageType.asSubclass(GeneratedMessage.class))
							.dynamicMethod(3);
				}
				catch (Exception e)
				{
					throw new RuntimeException("Unable to get message info for " + messageType.getName(), e);
				}
			}
			default:
				// Non-zero types report no supported classes, so reaching here is a caller error.
				throw new IllegalStateException("This should never be called.");
		}
	}
}
