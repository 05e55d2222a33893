// Build tool, run by the root pom in generate-sources: generates the EMF model code from model/*.ecore.
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.eclipse.emf.codegen.ecore.generator.Generator;
import org.eclipse.emf.codegen.ecore.generator.GeneratorAdapterFactory;
import org.eclipse.emf.codegen.ecore.genmodel.*;
import org.eclipse.emf.codegen.ecore.genmodel.generator.GenBaseGeneratorAdapter;
import org.eclipse.emf.codegen.ecore.genmodel.generator.GenModelGeneratorAdapterFactory;
import org.eclipse.emf.common.util.*;
import org.eclipse.emf.ecore.*;
import org.eclipse.emf.ecore.plugin.EcorePlugin;
import org.eclipse.emf.ecore.resource.*;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;

/**
 * Generates Java from every .ecore in MODELDIR with EMF's own generator (GenModel built in code) into OUTDIR/src,
 * emptying OUTDIR first.
 * Usage: EmfGen OUTDIR MODELDIR. A file is named after the Java package of its EPackage ("vlspec.rules.ecore"
 * holds EPackage "rules"), so the base package is the file name less its last segment ("vlspec", or none).
 */
public class EmfGen {
  public static void main(String[] a) throws Exception {
    File out = new File(a[0]).getAbsoluteFile();
    if (out.exists()) // no classes left over from an older model
      try (var files = Files.walk(out.toPath())) { files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete()); }
    ResourceSet rs = new ResourceSetImpl();
    rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new EcoreResourceFactoryImpl());
    EcorePlugin.getPlatformResourceMap().put("emfgen", URI.createFileURI(out.getPath() + "/"));
    if (GeneratorAdapterFactory.Descriptor.Registry.INSTANCE.getDescriptors(GenModelPackage.eNS_URI).isEmpty())
      GeneratorAdapterFactory.Descriptor.Registry.INSTANCE.addDescriptor(GenModelPackage.eNS_URI, GenModelGeneratorAdapterFactory.DESCRIPTOR);
    Map<EPackage, String> base = new LinkedHashMap<>();
    File[] ecores = new File(a[1]).listFiles((d, n) -> n.endsWith(".ecore"));
    Arrays.sort(ecores);
    for (File f : ecores) {
      String pkg = f.getName().substring(0, f.getName().length() - ".ecore".length());
      EPackage p = (EPackage) rs.getResource(URI.createFileURI(f.getAbsolutePath()), true).getContents().get(0);
      base.put(p, pkg.contains(".") ? pkg.substring(0, pkg.lastIndexOf('.')) : null);
    }
    EcoreUtil.resolveAll(rs);
    GenModel gm = GenModelFactory.eINSTANCE.createGenModel();
    rs.createResource(URI.createPlatformResourceURI("/emfgen/model.genmodel", true)).getContents().add(gm);
    gm.initialize(base.keySet());
    gm.setModelName("Model");
    gm.setModelPluginID("designer");
    gm.setModelPluginClass(null); // the bundle's activator is designer.DesignerPlugin: no generated plug-in class
    gm.setModelDirectory("/emfgen/src");
    gm.setComplianceLevel(GenJDKLevel.JDK80_LITERAL);
    gm.setCanGenerate(true);
    gm.setBundleManifest(false);
    gm.setUpdateClasspath(false);
    for (GenPackage gp : gm.getGenPackages()) gp.setBasePackage(base.get(gp.getEcorePackage()));
    Generator gen = new Generator();
    gen.setInput(gm);
    Diagnostic d = gen.generate(gm, GenBaseGeneratorAdapter.MODEL_PROJECT_TYPE, new BasicMonitor());
    System.out.println("EmfGen: " + base.size() + " packages, severity " + d.getSeverity());
    if (d.getSeverity() >= Diagnostic.ERROR) { System.err.println(d); System.exit(1); }
  }
}
