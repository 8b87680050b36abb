/*
 * Chooses the layout variant from the current company enum; any company without its own case gets
 * DEFAULT.
 */
package unnamed;

public enum LayoutType
{
	DEFAULT,
	GHINI_TYPE,
	LCM_TYPE,
	MONTANELLI3_TYPE;

	public static LayoutType getLayoutType()
	{
		LayoutType layoutType;

		CompanyEnum companyName = CompanyEnum.getThisCompanyEnum();
		switch(companyName)
		{
			case MONTANELLI3:
				layoutType = MONTANELLI3_TYPE;
				break;
			case GHINI:
				layoutType = GHINI_TYPE;
				break;
			case LCM:
				layoutType = LCM_TYPE;
				break;
			default:
				layoutType = DEFAULT;
		}

		return layoutType;
	}
}
