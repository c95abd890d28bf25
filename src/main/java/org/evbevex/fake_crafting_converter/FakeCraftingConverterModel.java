/*
 * Bakes a block model whose JSON elements can carry an extra rotation about any origin. Faces are
 * sorted into solid, cutout or translucent layers by the alpha of the texels they use. Faces
 * textured "#frequency" are set aside and recolored at render time from the block entity's
 * frequency and active flag. A small paper sprite is baked separately. The result wraps a body
 * composite without the paper, and a complete composite with the paper that serves item transforms
 * and render passes.
 */
package org.evbevex.fake_crafting_converter;

import appeng.api.util.AEColor;
import appeng.util.Platform;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElement;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockModel;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.CompositeModel;
import net.neoforged.neoforge.client.model.QuadTransformers;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;
import net.neoforged.neoforge.client.model.geometry.UnbakedGeometryHelper;

import org.evbevex.part.Pp2mpIndicatorColor;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class FakeCraftingConverterModel {
	/**
	 * The paper is scaled about its center to 0.3125 of a block, so a 16-pixel item sprite ends up
	 * 5 pixels wide.
	 */
	private static final float PAPER_SCALE = 0.3125F;

	/**
	 * Height of the paper's center in block units: 0.703125 is 11.25 pixels up.
	 */
	public static final float PAPER_CENTER_Y = 0.703125F;

	private FakeCraftingConverterModel() {
	}

	/**
	 * Model JSON naming this loader id is parsed by Loader instead of the vanilla block model
	 * reader.
	 */
	public static void registerGeometryLoaders(ModelEvent.RegisterGeometryLoaders event) {
		event.register(
				ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "fake_crafting_converter"),
				Loader.INSTANCE);
	}

	/**
	 * Pairs a vanilla element with an extra transform composed onto the root transform; it is the
	 * identity when the JSON has no extended_rotation.
	 */
	private record ModelElement(BlockElement element, Transformation rotation) {
	}

	private enum Loader implements IGeometryLoader<Geometry> {
		INSTANCE;

		@Override
		public Geometry read(JsonObject json, JsonDeserializationContext context) {
			List<ModelElement> elements = new ArrayList<>();
			for (JsonElement jsonElement : json.getAsJsonArray("elements")) {
				var elementJson = jsonElement.getAsJsonObject();
				BlockElement element = context.deserialize(elementJson, BlockElement.class);
				// Kept under its own key, so the vanilla deserializer still handles any ordinary
				// rotation on the same element.
				var rotation = elementJson.has("extended_rotation")
						? readRotation(elementJson.getAsJsonObject("extended_rotation"))
						: Transformation.identity();
				elements.add(new ModelElement(element, rotation));
			}
			return new Geometry(List.copyOf(elements));
		}

		/**
		 * Angles are in degrees and default to 0. An axis/angle pair overwrites just that one
		 * component, so {"axis":"y","angle":30} yields y = 30 with x and z left at their defaults.
		 * The origin is mandatory.
		 */
		private Transformation readRotation(JsonObject json) {
			float x = GsonHelper.getAsFloat(json, "x", 0.0F);
			float y = GsonHelper.getAsFloat(json, "y", 0.0F);
			float z = GsonHelper.getAsFloat(json, "z", 0.0F);
			if (json.has("axis")) {
				float angle = GsonHelper.getAsFloat(json, "angle");
				switch (GsonHelper.getAsString(json, "axis")) {
					case "x" -> x = angle;
					case "y" -> y = angle;
					case "z" -> z = angle;
					default -> throw new IllegalArgumentException("Invalid model rotation axis");
				}
			}

			JsonArray origin = json.getAsJsonArray("origin");
			// The origin is given in pixels, so [8, 8, 8] becomes (0.5, 0.5, 0.5), the block
			// center.
			Vector3f originVector = new Vector3f(
					origin.get(0).getAsFloat(),
					origin.get(1).getAsFloat(),
					origin.get(2).getAsFloat()).div(16.0F);
			// JOML's rotationZYX applies x first, then y, then z to each vertex.
			Quaternionf rotation = new Quaternionf().rotationZYX(
					(float) Math.toRadians(z),
					(float) Math.toRadians(y),
					(float) Math.toRadians(x));
			// Translating to the origin, rotating, then translating back makes the rotation pivot
			// around the origin rather than the block corner.
			return new Transformation(new Matrix4f()
					.translation(originVector)
					.rotate(rotation)
					.translate(-originVector.x(), -originVector.y(), -originVector.z()));
		}
	}

	private record Geometry(List<ModelElement> elements) implements IUnbakedGeometry<Geometry> {
		@Override
		public BakedModel bake(IGeometryBakingContext context, ModelBaker baker,
				Function<Material, TextureAtlasSprite> spriteGetter, ModelState modelState, ItemOverrides overrides) {
			var particle = spriteGetter.apply(context.getMaterial("particle"));
			Map<RenderLayer, SimpleBakedModel.Builder> partBuilders = new EnumMap<>(RenderLayer.class);
			// The paper gets its own builder because it is added to the complete composite only.
			var paperBuilder = createBuilder(context, overrides, particle);

			var frequencyQuads = new ArrayList<BakedQuad>();
			for (var modelElement : elements) {
				// Each element gets its own model state, so one element's extended rotation never
				// affects the others.
				ModelState partState = UnbakedGeometryHelper.composeRootTransformIntoModelState(
						modelState, context.getRootTransform().compose(modelElement.rotation()));
				var element = modelElement.element();
				for (var entry : element.faces.entrySet()) {
					var side = entry.getKey();
					var elementFace = entry.getValue();
					var sprite = spriteGetter.apply(context.getMaterial(elementFace.texture()));
					var quad = BlockModel.bakeFace(element, elementFace, sprite, side, partState);
					if ("#frequency".equals(elementFace.texture())) {
						// The tint index later selects an entry of the frequency's color array in
						// colorFaces, so it must stay within 0 to 3.
						if (quad.getTintIndex() < 0 || quad.getTintIndex() >= 4) {
							throw new IllegalArgumentException("Frequency cells must use tintindex 0 through 3");
						}
						frequencyQuads.add(quad);
						// Frequency quads skip the static layers entirely and are served only
						// through FrequencyBakedModel.
						continue;
					}

					var renderLayer = getRenderLayer(elementFace, sprite.contents());
					var target = partBuilders.computeIfAbsent(
							renderLayer, layer -> createBuilder(context, overrides, particle));
					Direction cullFace = elementFace.cullForDirection();
					// A face turned by an extended rotation no longer lies on a block side, so it
					// is drawn unculled. Otherwise the cull direction is rotated by the model
					// state, so a blockstate rotation still culls against the correct neighbour.
					if (cullFace == null || !modelElement.rotation().isIdentity()) {
						target.addUnculledFace(quad);
					} else {
						cullFace = partState.getRotation().rotateTransform(cullFace);
						target.addCulledFace(cullFace, quad);
					}
				}
			}
			addPaper(context, spriteGetter, modelState, paperBuilder);
			// The paper is always built as cutout, whatever its texels contain.
			var paper = paperBuilder.build(context.getRenderType(RenderLayer.CUTOUT.renderType));

			CompositeModel.Baked.Builder bodyBuilder = CompositeModel.Baked.builder(
					context, particle, overrides, context.getTransforms());
			CompositeModel.Baked.Builder renderPassBuilder = CompositeModel.Baked.builder(
					context, particle, overrides, context.getTransforms());
			// The base is an empty solid model that only supplies render type and model flags; the
			// quads come from the per-state cache.
			var frequency = new FrequencyBakedModel(
					createBuilder(context, overrides, particle).build(context.getRenderType(RenderLayer.SOLID.renderType)),
					frequencyQuads);
			// Iteration follows the enum's declaration order. The frequency model goes right after
			// the solid layer, and the paper right before the translucent layer, so it draws after
			// cutout parts and before translucent ones. Layers that no face used are left out.
			for (var renderLayer : RenderLayer.values()) {
				if (renderLayer == RenderLayer.TRANSLUCENT) {
					renderPassBuilder.addLayer(paper);
				}

				var builder = partBuilders.get(renderLayer);
				if (builder != null) {
					var renderType = context.getRenderType(renderLayer.renderType);
					var built = builder.build(renderType);
					bodyBuilder.addLayer(built);
					renderPassBuilder.addLayer(built);
				}
				if (renderLayer == RenderLayer.SOLID) {
					bodyBuilder.addLayer(frequency);
					renderPassBuilder.addLayer(frequency);
				}
			}
			return new ConverterBakedModel(bodyBuilder.build(), paper, renderPassBuilder.build());
		}

		// Picks the layer from the alpha of the face's texels across all animation frames.
		private RenderLayer getRenderLayer(BlockElementFace face, SpriteContents contents) {
			var image = contents.getOriginalImage();
			float minU = Float.POSITIVE_INFINITY;
			float minV = Float.POSITIVE_INFINITY;
			float maxU = Float.NEGATIVE_INFINITY;
			float maxV = Float.NEGATIVE_INFINITY;
			// The bounding box is taken over all four UV corners because a rotated or flipped face
			// can list them in any order.
			for (int index = 0; index < 4; index++) {
				minU = Math.min(minU, face.uv().getU(index));
				minV = Math.min(minV, face.uv().getV(index));
				maxU = Math.max(maxU, face.uv().getU(index));
				maxV = Math.max(maxV, face.uv().getV(index));
			}

			// UVs in 0..16 are scaled to texels and clamped so the box covers at least one texel.
			// For example, u 4..12 on a 32-wide sprite gives columns 8..24, and u 5..5 on a
			// 16-wide sprite gives column 5 alone.
			int left = Mth.clamp(Mth.floor(minU * contents.width() / 16.0F), 0, contents.width() - 1);
			int top = Mth.clamp(Mth.floor(minV * contents.height() / 16.0F), 0, contents.height() - 1);
			int right = Mth.clamp(Mth.ceil(maxU * contents.width() / 16.0F), left + 1, contents.width());
			int bottom = Mth.clamp(Mth.ceil(maxV * contents.height() / 16.0F), top + 1, contents.height());

			var fallback = RenderLayer.SOLID;
			// The original image stacks every animation frame, so stepping by the sprite size
			// visits each frame. A single partly transparent texel returns translucent at once,
			// any fully transparent texel demotes the result to cutout, and fully opaque texels
			// leave it solid.
			for (int frameY = 0; frameY < image.getHeight(); frameY += contents.height()) {
				for (int frameX = 0; frameX < image.getWidth(); frameX += contents.width()) {
					for (int y = top; y < bottom; y++) {
						for (int x = left; x < right; x++) {
							int alpha = image.getPixelRGBA(frameX + x, frameY + y) >>> 24;
							if (alpha > 0 && alpha < 255) {
								return RenderLayer.TRANSLUCENT;
							}
							if (alpha == 0) {
								fallback = RenderLayer.CUTOUT;
							}
						}
					}
				}
			}
			return fallback;
		}

		private void addPaper(IGeometryBakingContext context, Function<Material, TextureAtlasSprite> spriteGetter,
				ModelState modelState, SimpleBakedModel.Builder target) {
			var sprite = spriteGetter.apply(context.getMaterial("paper"));
			// Read right to left, this centers the unit cube on the origin, scales it and moves
			// the center to (0.5, 0.703125, 0.5). The paper therefore spans y 0.546875 to
			// 0.859375.
			var transform = new Transformation(new Matrix4f()
					.translation(0.5F, PAPER_CENTER_Y, 0.5F)
					.scale(PAPER_SCALE)
					.translate(-0.5F, -0.5F, -0.5F));
			ModelState paperState = UnbakedGeometryHelper.composeRootTransformIntoModelState(
					modelState, context.getRootTransform().compose(transform));
			// These are item-style extruded elements built from the sprite's pixels. Every face is
			// added unculled, since the paper floats inside the block.
			for (var element : UnbakedGeometryHelper.createUnbakedItemElements(0, sprite)) {
				for (var entry : element.faces.entrySet()) {
					var quad = BlockModel.bakeFace(element, entry.getValue(), sprite, entry.getKey(), paperState);
					target.addUnculledFace(quad);
				}
			}
		}

		/**
		 * Every builder shares the context's lighting, GUI and transform settings and the same
		 * particle sprite.
		 */
		private SimpleBakedModel.Builder createBuilder(IGeometryBakingContext context, ItemOverrides overrides,
				TextureAtlasSprite particle) {
			return new SimpleBakedModel.Builder(context.useAmbientOcclusion(), context.useBlockLight(),
					context.isGui3d(), context.getTransforms(), overrides).particle(particle);
		}
	}

	/**
	 * Quad queries fall through to the body, which has no paper. The complete model, with the
	 * paper, is used once an item display transform is applied and for render passes, and
	 * getPaperModel exposes the paper by itself.
	 */
	public static final class ConverterBakedModel extends BakedModelWrapper<BakedModel> {
		private final BakedModel paper;
		private final BakedModel complete;

		private ConverterBakedModel(BakedModel body, BakedModel paper, BakedModel complete) {
			super(body);
			this.paper = paper;
			this.complete = complete;
		}

		public BakedModel getPaperModel() {
			return paper;
		}

		@Override
		public BakedModel applyTransform(ItemDisplayContext displayContext, PoseStack poseStack, boolean leftHand) {
			return complete.applyTransform(displayContext, poseStack, leftHand);
		}

		@Override
		public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
			return complete.getRenderPasses(stack, fabulous);
		}
	}

	/**
	 * Used as the cache key; record equality makes equal frequency and active pairs share one quad
	 * list.
	 */
	private record FrequencyState(short frequency, boolean active) {
	}

	private static final class FrequencyBakedModel extends BakedModelWrapper<BakedModel> {
		private final List<BakedQuad> faces;
		/**
		 * Colored quad lists are computed on first use, and at most 100 distinct states are kept
		 * at a time.
		 */
		private final LoadingCache<FrequencyState, List<BakedQuad>> cache;

		private FrequencyBakedModel(BakedModel base, List<BakedQuad> faces) {
			super(base);
			this.faces = List.copyOf(faces);
			this.cache = CacheBuilder.newBuilder().maximumSize(100).build(CacheLoader.from(this::colorFaces));
		}

		private List<BakedQuad> colorFaces(FrequencyState state) {
			AEColor[] colors = Platform.p2p().toColors(state.frequency());
			var colored = new ArrayList<BakedQuad>(faces.size());
			for (var original : faces) {
				// The vertex array is cloned so that coloring in place never changes the shared
				// original quads. A tint index of -1 keeps block color handlers from recoloring
				// the result.
				var quad = new BakedQuad(
						original.getVertices().clone(), -1, original.getDirection(), original.getSprite(),
						false, false);
				int rgb = Pp2mpIndicatorColor.getRgb(colors[original.getTintIndex()], state.active());
				// OR-ing in 0xFF000000 forces full opacity whatever the helper returns in the top
				// byte.
				QuadTransformers.applyingColor(0xFF000000 | rgb).processInPlace(quad);
				if (state.active()) {
					// Active cells are drawn at full brightness regardless of world lighting.
					QuadTransformers.settingMaxEmissivity().processInPlace(quad);
				}
				colored.add(quad);
			}
			return List.copyOf(colored);
		}

		@Override
		public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data,
				RenderType renderType) {
			// Quads are returned only for the unculled query in the solid layer, or when no layer
			// is given. Culled side queries get nothing, so these cells are never culled.
			if (side != null || renderType != null && renderType != RenderType.solid()) {
				return List.of();
			}
			Short rawFrequency = data.get(FakeCraftingConverterBlockEntity.FREQUENCY_PROPERTY);
			// Missing model data falls back to frequency 0 and inactive.
			short frequency = rawFrequency == null ? 0 : rawFrequency;
			boolean active = Boolean.TRUE.equals(data.get(FakeCraftingConverterBlockEntity.ACTIVE_PROPERTY));
			return cache.getUnchecked(new FrequencyState(frequency, active));
		}

		@Override
		public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
			// Calls without model data use ModelData.EMPTY, so they always show frequency 0,
			// inactive.
			return getQuads(state, side, random, ModelData.EMPTY, null);
		}
	}

	/**
	 * The declaration order fixes the layer order that bake relies on when placing the frequency
	 * model and the paper.
	 */
	private enum RenderLayer {
		SOLID("solid"),
		CUTOUT("cutout"),
		TRANSLUCENT("translucent");

		private final net.minecraft.resources.ResourceLocation renderType;

		RenderLayer(String name) {
			// Resolves to the vanilla namespace, for example minecraft:solid, which
			// context.getRenderType maps to a render type group.
			this.renderType = net.minecraft.resources.ResourceLocation.withDefaultNamespace(name);
		}
	}
}
