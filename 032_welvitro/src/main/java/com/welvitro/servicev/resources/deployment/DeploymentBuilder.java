/*
 * Builds a Deployment in fixed steps. Each inner stage class stores one value on the enclosing
 * builder and returns the next stage, so the deployment ID, Virt ID, content type, engine, storage
 * and builder registry must be given in that order before build is reachable. build reads the
 * stored Virt for the deployment ID and turns it into a Virt with the builder registered for the
 * content type. It then wraps that Virt in a Deployment and subscribes the Deployment to the
 * engine. The builder keeps the Deployment so Deployment.release can later unsubscribe it.
 */
package com.welvitro.servicev.resources.deployment;

import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.MutableVirtItem;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.storage.VirtStorage;
import com.welvitro.servicev.virt.VirtBuilder;
import com.welvitro.servicev.virt.VirtBuilderRegistry;

import java.io.InputStream;

public class DeploymentBuilder
{
	/**
	 * Package-private so the stages and Deployment, which reaches the engine through svpEngine,
	 * can use these fields.
	 */
	String deploymentID;
	String virtID;
	String contentType;

	SvpEngine svpEngine;
	VirtStorage virtStorage;
	VirtBuilderRegistry virtBuilderRegistry;

	private Deployment deployment; // we keep a reference to Deployment instance (as the event observer) to be able to unsubscribe when needed

	public final static WithDeploymentID create()
	{
		// Creates a new builder on each call, so each Deployment gets its own builder and
		// unsubscribe affects only that Deployment.
		return new DeploymentBuilder().new WithDeploymentID();
	}

	public class WithDeploymentID
	{
		public WithVirtID deploymentID(String deploymentID)
		{
			DeploymentBuilder.this.deploymentID = deploymentID;
			return new WithVirtID();
		}
	}
	public class WithVirtID
	{
		public WithContentType virtID(String virtID)
		{
			DeploymentBuilder.this.virtID = virtID;
			return new WithContentType();
		}
	}

	public class WithContentType
	{
		public WithSvpEngine contentType(String contentType)
		{
			DeploymentBuilder.this.contentType = contentType;
			return new WithSvpEngine();
		}
	}

	public class WithSvpEngine
	{
		public WithVirtStorage svpEngine( SvpEngine svpEngine )
		{
			DeploymentBuilder.this.svpEngine = svpEngine;
			return new WithVirtStorage();
		}
	}

	public class WithVirtStorage
	{
		public WithVirtBuilderRegistry virtStorage( VirtStorage virtStorage )
		{
			DeploymentBuilder.this.virtStorage = virtStorage;
			return new WithVirtBuilderRegistry();
		}
	}

	public class WithVirtBuilderRegistry
	{
		public DeploymentCreator virtBuilderRegistry( VirtBuilderRegistry virtBuilderRegistry )
		{
			DeploymentBuilder.this.virtBuilderRegistry = virtBuilderRegistry;
			return new DeploymentCreator();
		}
	}

	public class DeploymentCreator
	{
		public Deployment build() throws Exception
		{
			MutableVirtItem virtItem = new MutableVirtItem(virtID);
			DeploymentSummary deploymentSummary = new DeploymentSummary(virtItem, contentType, deploymentID);
			// The Virt is built before the Deployment exists, so if storage or the Virt builder
			// throws, nothing is subscribed.
			deploymentSummary.setVirt(buildVirt(deploymentSummary));

			deployment = new Deployment(DeploymentBuilder.this, deploymentSummary);
			svpEngine.subscribe(deployment); // Deployment is registered as an observer

			return deployment;
		}

		private Virt buildVirt(DeploymentSummary deploymentSummary) throws Exception
		{
			VirtBuilder virtBuilder = virtBuilderRegistry.getVirtBuilder(deploymentSummary.getContentType());

			// try-with-resources closes the stored stream even when building the Virt fails.
			try (InputStream inputStream = virtStorage.readVirt( deploymentSummary.getDeploymentID() ))
			{
				Virt virt = virtBuilder.build(inputStream, deploymentSummary.getVirtItem());

				return virt;
			}
		}
	}

	void unsubscribe()
	{
		svpEngine.unsubscribe(deployment); // deployment unsubscribes as an observer
		// Dropping the reference means the builder no longer holds the released Deployment.
		deployment = null;
	}
}
