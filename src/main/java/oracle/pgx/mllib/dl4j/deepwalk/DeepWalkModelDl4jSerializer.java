/*
 * Packs a DeepWalk model into one zip archive and restores it. store writes the vertex vectors and
 * vocabulary frequencies through temporary files, then the DeepWalk and Word2Vec configurations as
 * JSON entries. load copies the input to a temporary file, parses the DeepWalk configuration entry
 * itself and passes the same file to WordVectorSerializer.readWord2VecModel. The entry names
 * written by store are the ones load and that reader look up, so they must stay in step.
 */
package oracle.pgx.mllib.dl4j.deepwalk;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.config.mllib.DeepWalkModelConfig;
import oracle.pgx.mllib.api.DeepWalkModel;
import oracle.pgx.mllib.api.DeepWalkModelSerializer;
import oracle.pgx.runtime.LoaderException;

import org.apache.commons.io.output.CloseShieldOutputStream;
import org.deeplearning4j.models.embeddings.loader.WordVectorSerializer;
import org.deeplearning4j.models.word2vec.VocabWord;
import org.deeplearning4j.models.word2vec.Word2Vec;

/**
 * Serializes a {@link DeepWalkModelDl4j}.
 *
 */
public class DeepWalkModelDl4jSerializer implements DeepWalkModelSerializer<DeepWalkModelDl4j> {
  /**
   * Creates a new instance.
   */
  public DeepWalkModelDl4jSerializer() {
  }

  /**
   * Retrieves the {@link DeepWalkModelConfig} instance from its JSON format.
   * Called during model deserialization.
   *
   * @param jsonString  configuration in JSON format
   * @return            new {@link DeepWalkModelConfig} object
   * @throws IOException if an error occurred while creating the {@link DeepWalkModelConfig} object.
   */
  private DeepWalkModelConfig unmarshalConfig(String jsonString) throws IOException {
    return JsonUtil.OBJECT_MAPPER.readValue(jsonString, DeepWalkModelConfig.class);
  }

  /**
   * Serializes the {@link DeepWalkModelConfig} instance to JSON format.
   * Called during model serialization.
   *
   * @param object  model configuration
   * @return        serialized configuration
   * @throws IOException if an error occurred while creating the JSON representation of the model.
   */
  private String marshalConfig(DeepWalkModelConfig object) throws IOException {
    return JsonUtil.OBJECT_MAPPER.writeValueAsString(object);
  }

  @Override
  public void store(OutputStream stream, DeepWalkModelDl4j model) throws IOException {
    Word2Vec vectors = model.getCachedVertexVectors();

    // The close shield lets closing the zip stream finish the archive without closing the caller's
    // stream, which stays owned by the caller.
    ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new CloseShieldOutputStream(stream)));
    ZipEntry syn0 = new ZipEntry("syn0.txt");
    zipOutputStream.putNextEntry(syn0);

    // The DL4J writer targets a file, so the vectors go to a temp file first and are then copied
    // into the open entry; deleteOnExit covers runs that never reach the explicit delete.
    File tempFileSyn0 = File.createTempFile("word2vec", "0");
    tempFileSyn0.deleteOnExit();
    WordVectorSerializer.writeWordVectors(vectors.lookupTable(), tempFileSyn0);
    BufferedInputStream fis = new BufferedInputStream(new FileInputStream(tempFileSyn0));
    writeEntry(fis, zipOutputStream);
    fis.close();

    File tempFileFreqs = File.createTempFile("word2vec", "f");
    tempFileFreqs.deleteOnExit();

    ZipEntry frequenciesEntry = new ZipEntry("frequencies.txt");
    zipOutputStream.putNextEntry(frequenciesEntry);

    try (PrintWriter writer = new PrintWriter(new FileWriter(tempFileFreqs))) {
      for (int i = 0; i < vectors.getVocab().numWords(); i++) {
        VocabWord word = vectors.getVocab().elementAtIndex(i);
        // Labels are Base64-encoded so vertex ids containing spaces cannot break the
        // space-separated line of label, element frequency and document count.
        StringBuilder builder =
            new StringBuilder(WordVectorSerializer.ReadHelper.encodeB64(word.getLabel())).append(" ").append(word.getElementFrequency())
                .append(" ").append(vectors.getVocab().docAppearedIn(word.getLabel()));

        writer.println(builder.toString().trim());
      }
    }

    fis = new BufferedInputStream(new FileInputStream(tempFileFreqs));
    writeEntry(fis, zipOutputStream);
    fis.close();

    // load reads this entry on its own to rebuild the DeepWalkModelConfig, while config.json
    // carries the Word2Vec settings.
    ZipEntry deepWalkConfig = new ZipEntry("deepWalkConfig.json");
    zipOutputStream.putNextEntry(deepWalkConfig);
    writeEntry(new ByteArrayInputStream(marshalConfig(model.getConfig()).getBytes()), zipOutputStream);

    ZipEntry config = new ZipEntry("config.json");
    zipOutputStream.putNextEntry(config);
    writeEntry(new ByteArrayInputStream(vectors.getConfiguration().toJson().getBytes()), zipOutputStream);

    zipOutputStream.flush();
    // Closing writes the archive's central directory, without which load could not open the zip.
    zipOutputStream.close();
    try {
      tempFileFreqs.delete();
      tempFileSyn0.delete();
    } catch (Exception ex) {
      throw new IllegalStateException("cannot delete temp files");
    }
  }

  /**
   * Copies the input into the current entry in 1024-byte chunks until read returns -1; it closes
   * neither stream, so callers close the input and start the next entry.
   */
  private void writeEntry(InputStream inputStream, ZipOutputStream zipStream) throws IOException {
    byte[] bytes = new byte[1024];
    int bytesRead;
    while ((bytesRead = inputStream.read(bytes)) != -1) {
      zipStream.write(bytes, 0, bytesRead);
    }
  }

  @Override
  public DeepWalkModel load(InputStream inputStream) throws LoaderException, IOException {
    // ZipFile and the DL4J reader both take a file rather than a stream, so the whole input is
    // copied to disk first.
    File file = File.createTempFile("restore", "word2vec");

    Files.copy(inputStream, Paths.get(file.getAbsolutePath()), StandardCopyOption.REPLACE_EXISTING);

    file.deleteOnExit();

    ZipFile zipFile = new ZipFile(file);

    ZipEntry deepWalkConfig = zipFile.getEntry("deepWalkConfig.json");
    InputStream stream = zipFile.getInputStream(deepWalkConfig);
    StringBuilder builder = new StringBuilder();

    // Lines are joined without separators, which JSON tolerates because a line break can only sit
    // between tokens.
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
      String line;
      while ((line = reader.readLine()) != null) {
        builder.append(line);
      }
    }

    DeepWalkModelConfig readConfig = unmarshalConfig(builder.toString().trim());

    // Opens the same archive again to pick up the vectors, vocabulary and Word2Vec configuration
    // written by store.
    Word2Vec vertexVectors = WordVectorSerializer.readWord2VecModel(file);
    // A missing part is reported as a LoaderException instead of yielding a model without config
    // or vectors.
    if (readConfig == null || vertexVectors == null) {
      throw new LoaderException("did not find all the model data in the model file");
    }
    return new DeepWalkModelDl4j(readConfig, vertexVectors);
  }
}
