package com.eviware.soapui.impl.support;

import com.eviware.soapui.impl.AuthRepository.AuthRepository;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationTestStep;
import com.eviware.soapui.impl.wsdl.WsdlProject;

import javax.swing.DefaultComboBoxModel;

/**
 * The auth profiles a test step can use: the project's named profiles, then No Authorization. The
 * selection is the step's profile (none shows as No Authorization); choosing one sets it on the step.
 */
public class TestStepAuthProfilesComboBoxModel extends DefaultComboBoxModel<String> {
	public static final String NO_AUTHORIZATION = "No Authorization";

	private final MultiConfigurationTestStep testStep;

	public TestStepAuthProfilesComboBoxModel( MultiConfigurationTestStep testStep )
	{
		this.testStep = testStep;
		WsdlProject project = testStep.getProject();
		AuthRepository repository = project == null ? null : project.getAuthRepository();
		// insertElementAt, unlike addElement, selects nothing, so the step keeps its profile
		if( repository != null )
			repository.getRestSupportedEntryNames().forEach( name -> insertElementAt( name, getSize() ) );
		insertElementAt( NO_AUTHORIZATION, getSize() );
		String profile = testStep.getAuthProfile();
		super.setSelectedItem( profile == null || profile.isEmpty() ? NO_AUTHORIZATION : profile );
	}

	@Override
	public void setSelectedItem( Object item )
	{
		super.setSelectedItem( item );
		if( item != null )
			testStep.setAuthProfile( item.toString() );
	}
}
